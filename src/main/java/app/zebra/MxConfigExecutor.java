/*
 * Runs the mxconfig script command: reads the XML file named by the first argument, sends it to
 * the MX framework client and checks the response for error entries. Each caught failure becomes a
 * localized error text. When a ResetException message matches one of the framework's not-ready
 * texts, the command is also stored with the scheduler for a later retry. Once the client answers,
 * any stored copy of the same command is removed. The outcome is posted to the message bus as an
 * info or error event.
 */
package app.zebra;

import android.content.Context;

import com.google.inject.Inject;

import app.mxservice.ZebraMxFrameworkClientException;
import app.resources.ZebraStrings;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import app.util2.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import comm.messages.LogEventType;
import ds.message.LogLevel;
import device.control.ResetException;

public class MxConfigExecutor implements CommandRunner {
    private static final Logger LOG = LoggerFactory.getLogger(MxConfigExecutor.class);

    public static final String COMMAND_NAME = "mxconfig";
    private static final String SUCCESS_MESSAGE_FORMAT = "Mxconfig - %s processed successfully";
    private static final String NOT_READY_MESSAGE_FORMAT = "%s , MXMF not ready. Agent will retry once MXMF is ready";

    private static final int MIN_ARG_COUNT = 1;
    /**
     * Used only as the index of the first argument, the XML path.
     */
    private static final int NO_ARGS_COUNT = 0;

    private final ZebraMxFrameworkClient mxClient;
    private final MxConfigScheduler scheduler;
    private final MessageBus messageSender;
    private final Context context;

    @Inject
    public MxConfigExecutor(
            ZebraMxFrameworkClient client,
            MessageBus messageSender,
            Context context,
            MxConfigScheduler scheduler) {

        this.mxClient = client;
        this.messageSender = messageSender;
        this.context = context;
        this.scheduler = scheduler;
    }

    private  void logSuccess(String xmlAssetName) {
        messageSender.sendMessage(DsMessage.create(String.format(SUCCESS_MESSAGE_FORMAT, xmlAssetName), LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
    }

    /**
     * Reads the file through readStream, which trims and joins its lines; a missing file surfaces
     * as FileNotFoundException, an IOException. Try-with-resources closes the stream even when
     * reading fails.
     */
    protected String readXmlFile(String xmlHashLock) throws IOException, ResetException {
        try (FileInputStream streamReader =
                     new FileInputStream(new File(xmlHashLock).getPath())) {
            return ZebraXmlParser.readStream(streamReader);
        }
    }

    @Override
    public ScriptResult execute(String[] parameters) throws ShebangException {
        // An empty array fails at once, and nothing is posted to the message bus.
        if (parameters.length < MIN_ARG_COUNT) {
            LOG.warn("Invalid number of parameters");
            return ScriptResult.FAILED;
        }

        String xmlPath = parameters[NO_ARGS_COUNT];
        LOG.debug("xmlPath: {}", xmlPath);
        String processError = null;

        try {
            String xmlFile = readXmlFile(xmlPath);
            String result = mxClient.processXML(xmlFile);
            LOG.debug("({}) Response: {}", xmlPath, result);
            // The stored entry is cleared as soon as the client responds, before validation, so it
            // is dropped even when the response then turns out to hold errors.
            scheduler.clearIfExpired(COMMAND_NAME, parameters);
            // validateResponse either returns true or throws ResetException listing the errors, so
            // an error response ends in the ResetException branch below.
            if (ZebraXmlParser.validateResponse(result))
                LOG.debug("({}) Process xml successful", xmlPath);

        } catch (IOException e) {
            processError = context.getString(ZebraStrings.mxconfig_io_failed, xmlPath);
            LOG.error("io exception {}", processError, e);
        } catch (ZebraMxFrameworkClientException e) {
            processError = context.getString(ZebraStrings.mxconfig_service_failed, xmlPath);
            LOG.error("Zebra exception {}", processError, e);
        } catch (ResetException e) {
            // e.g. a message containing "MX Management System is initializing at this moment"
            // makes isNotMxmfError false, so the text is wrapped in NOT_READY_MESSAGE_FORMAT and
            // the arguments are stored for retry.
            processError = context.getString(ZebraStrings.mxconfig_process_failed, xmlPath);
            // MXMF not ready yet: the command is kept for a retry once MXMF is ready
            if (!ZebraXmlParser.isNotMxmfError(e.getMessage())) {
                processError = String.format(NOT_READY_MESSAGE_FORMAT, processError);
                scheduler.markPending(COMMAND_NAME, parameters);
            }
            LOG.error("{}", processError, e);
        }

        // processError stays null only if none of the three exceptions was caught, which selects
        // the success path.
        final String ERROR_WHILE_PROCESSING = processError;
        if (StringUtils.isEmpty(ERROR_WHILE_PROCESSING)) {
            logSuccess(xmlPath);
            return ScriptResult.OK;
        }
        messageSender.sendMessage(DsMessage.create(ERROR_WHILE_PROCESSING, LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
        return ScriptResult.FAILED;
    }
}
