/*
 * Implements the ipaddr script command. It reads a map from names to address collections from
 * ConnectivityState and sends it as one custom log message over the message bus. The parameters
 * are not used. The command returns OK even when no addresses are found, and in that case it sends
 * a localized error text instead.
 */
package evrovia;

import android.content.Context;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import app.text.Joiner2;

import java.util.Collection;
import java.util.Map;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import app.netinfo.ConnectivityState;

import comm.messages.LogEventType;

public class IpAddressCommand implements CommandRunner {
    public static final String ipaddrKeyword="ipaddr";
    private static final Logger logger = LoggerFactory.getLogger(IpAddressCommand.class);
    private final ConnectivityState networkInfo;
    private final MessageBus messageSender;
    private final Context context;

    @Inject
    public IpAddressCommand(ConnectivityState networkInfo, MessageBus messageSender, Context context) {
        this.networkInfo = networkInfo;
        this.messageSender = messageSender;
        this.context = context;
    }

    @Override
    public ScriptResult execute(String[] parameters) throws ShebangException {
        final Map<String, Collection<String>> localActiveAddresses = this.networkInfo.getNetworkMap();
        // An empty map sends the localized message and logs at debug level; the returned result
        // does not tell the caller about this case.
        if (localActiveAddresses.isEmpty()) {
            logger.debug("No active IP addresses found!");
            messageSender.send(DsMessage.create(context.getString(R.string.str_err_ipaddr_empty), LogEventType.CUSTOM_MESSAGE));
        } else {
            final StringBuilder sb = new StringBuilder();
            for (final Map.Entry<String, Collection<String>> entry : localActiveAddresses.entrySet()) {
                if (sb.length() != 0) {
                    sb.append(';');
                }
                sb.append(entry.getKey()).append('{').append(Joiner2.on(",").join(entry.getValue())).append('}');
            }
            final String localIpAddresses = sb.toString();
            logger.debug("localActiveIpAddresses={}", localIpAddresses);
            messageSender.send(DsMessage.create("IP: " + localIpAddresses, LogEventType.CUSTOM_MESSAGE));
        }
        return ScriptResult.OK;
    }
}
