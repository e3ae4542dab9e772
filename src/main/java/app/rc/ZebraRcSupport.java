/*
 * Decides whether Zebra RC can be used: the device must resolve the Zebra event injection service,
 * and the server version must meet the minimum. When the caller passes no version, it is read from
 * a shared preferences XML file. That file's permissions are widened through a
 * ServiceLoader-provided PermissionSetter before reading and set back afterwards. DsVersionParser
 * parses version strings into major, minor and patch integers.
 */
package app.rc;

import android.content.Context;
import android.content.Intent;

import app.setup.DsVersionParser;
import app.storage2.PermissionSetter;
import app.util2.FilePermission;
import app.util2.StreamUtils;
import app.util2.StringUtils;

import com.google.common.base.Optional;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ZebraRcSupport {

    private ZebraRcSupport() {
    }

    private static final Logger LOG = LoggerFactory.getLogger(ZebraRcSupport.class);

    private static final int ZERO_VALUE = 0;
    private static final int ONE_VALUE = 1;


    private static final String PREFS_PATH = "/enterprise/usr/mobicontrol_afw/shared_prefs/RCPrefs.xml";
    private static final String EMPTY = "";
    private static final int MAJOR_INDEX = 0;
    private static final int MINOR_INDEX = 1;
    private static final int PATCH_INDEX = 2;
    private static final int REQUIRED_MAJOR_VERSION = 15;
    private static final String SERVER_VERSION_KEY = "server_version";

    public static final String EVENT_INJECTION_SERVICE_ACTION = "com.zebra.eventinjectionservice.IEventInjectionService";
    private static final int DEFAULT_FLAG = 0;


    /**
     * Iterates every registered PermissionSetter and keeps the last one found. A
     * ServiceConfigurationError is logged, and whatever was found before it, or null, is returned.
     */
    private static PermissionSetter loadImplementation() {
        PermissionSetter implementation = null;
        try {
            ServiceLoader<PermissionSetter> loader
                    = ServiceLoader.load(PermissionSetter.class, PermissionSetter.class.getClassLoader());
            for (PermissionSetter actionImpl : loader) {
                LOG.debug("Implementation found : {}", actionImpl.getClass());
                implementation = actionImpl;
            }
        } catch (ServiceConfigurationError e) {
            LOG.debug("No implementation found to grant file permissions", e);
        }
        return implementation;
    }

    /**
     * Both ids are -1. With no PermissionSetter registered the call does nothing, and the file's
     * permissions stay as they were.
     */
    private static void grantFilePermission(File file, int fileAccessMode) {
        int gid = -1;
        int uid = gid;
        String path = file.getAbsolutePath();

        // The service loader is consulted anew on each call, so both the widening and the
        // restoring perform a lookup.
        PermissionSetter actionImpl  = loadImplementation();
        if (actionImpl != null) {
            actionImpl.setPermissions(path,fileAccessMode,gid,uid);
        }
    }

    /**
     * Expects the parsed array to hold at least three elements. For example, [15,1,2] gives true
     * and [15,1,0] gives false.
     */
    private static boolean isMinorOneWithPatch(Integer[] version) {
        return version[MINOR_INDEX] == ONE_VALUE && version[PATCH_INDEX] > ZERO_VALUE;
    }

    public static boolean isSupportedVersion(String serverVersion) {
        // A version that DsVersionParser cannot parse counts as unsupported.
        Optional<Integer[]> maybeVersion = DsVersionParser.parseVersion(serverVersion);

        if (maybeVersion.isPresent())
        {
            return isSupported(maybeVersion.get());
        }
        return false;
    }

    // Requires at least 15.1.1 (major 15 with minor above 1, or minor 1 with a patch above 0).
    private static boolean isSupported(Integer[] version) {
        // For 16.0.0 the major check alone passes. For 15.1.0 the minor is 1 and the patch is 0,
        // so it fails. For 15.2.0 the minor check passes.
        if (version[MAJOR_INDEX] > REQUIRED_MAJOR_VERSION) {
            return true;
        } else if (version[MAJOR_INDEX] == REQUIRED_MAJOR_VERSION) {
            return version[MINOR_INDEX] > ONE_VALUE || isMinorOneWithPatch(version);
        }
        return false;
    }

    private static boolean hasEventInjectionService(Context context) {
        Intent intent = new Intent(EVENT_INJECTION_SERVICE_ACTION);
        // resolveService returns null when nothing handles the intent, so this is true only if
        // some installed service handles the Zebra event injection action.
        return context.getPackageManager().resolveService(intent, DEFAULT_FLAG) != null;

    }

    static boolean isEventInjectionAvailable(Context context, String dsVersion) {
        // A passed-in version wins. Only a null or empty one causes the file read, which returns
        // an empty string on failure, so the version check then fails.
        String serverVersion = StringUtils.isNullOrEmpty(dsVersion) ? readServerVersion() : dsVersion;

        // The version is resolved before the service check, so the file may be read even on
        // devices without the service.
        return hasEventInjectionService(context) && isSupportedVersion(serverVersion);
    }

    // Reads the server version from the shared preferences file, opening up its permissions while reading.
    private static String readServerVersion() {
        String sharedPrefFile = "/enterprise/usr/mobicontrol_afw/shared_prefs/RCPrefs.xml";

        File file = new File(sharedPrefFile);
        FileInputStream fileInputStream = null;

        // A missing file returns before any permission change, so the restoring step in the
        // finally block never runs for it.
        if (!file.exists()) return "";

        // The file is set to the RWXU_RWXG_RWXO mode before reading. The finally block sets it to
        // RWU_RWG whether or not parsing succeeds.
        grantFilePermission(file, FilePermission.RWXU_RWXG_RWXO.getPermission());
        try {
            fileInputStream = new FileInputStream(file.getPath());

            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = documentBuilder.parse(new InputSource(fileInputStream));
            doc.getDocumentElement().normalize();
            // Android shared preferences store string entries as string elements with a name
            // attribute. The first one whose name equals server_version, ignoring case, supplies
            // the text.
            NodeList nList = doc.getElementsByTagName("string");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);

                if (SERVER_VERSION_KEY.equalsIgnoreCase(nNode.getAttributes().getNamedItem("name").getNodeValue())) {
                    return nNode.getTextContent();
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            LOG.debug("Unable to get DS version from sharedpreference file", e);
        } finally {
            // Closing the stream and resetting permissions run on every path after the widening,
            // including the early return from the loop.
            StreamUtils.closeQuietly(fileInputStream);
            grantFilePermission(file, FilePermission.RWU_RWG.getPermission());
        }
        return "";
    }
}
