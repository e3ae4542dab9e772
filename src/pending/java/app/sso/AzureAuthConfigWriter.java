/*
 * Builds the Azure auth configuration JSON from one of three raw resource templates and writes it
 * to one fixed file in the temp directory. The default and alternate variants put a tenant
 * authority URL into the first authorities entry; the shared variant keeps the template's
 * authorities. Every variant then sets the redirect URI from the app's signing signature and, for
 * a test client, overrides the client id before writing. getConfigFile returns the same path that
 * all three variants write to.
 */
package app.sso;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.google.inject.Inject;

import app.signature.PackageSignatureProvider;
import app.storage2.PathProvider;
import app.util2.HexUtils;
import app.util2.StreamUtils;

import azure.compliance.AzureConditionalAccessManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the Azure Auth configuration file from raw resource templates.
 */
public class AzureAuthConfigWriter {

    private static final String CONFIG_FILE_NAME = "azure_auth_config.json";
    private static final String AUTHORITY_URL_TEMPLATE = "https://login.microsoftonline.com/%s/";
    /**
     * %s receives the URL-encoded Base64 form of the signing signature built in putRedirectUri.
     */
    private static final String REDIRECT_URI_TEMPLATE = "msauth://net.quaritor.mobicontrol.androidwork/%s";
    private static final String KEY_AUTHORITIES = "authorities";
    private static final String KEY_AUTHORITY_URL = "authority_url";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_REDIRECT_URI = "redirect_uri";
    private static final String DEFAULT_CLIENT_ID = "00000000-0000-0000-0000-000000000000";

    private static final Logger logger = LoggerFactory.getLogger(AzureAuthConfigWriter.class);

    private final Context context;
    private final AzureConditionalAccessManager authStorage;
    private final PackageSignatureProvider signatureProvider;

    private final String configFilePath;

    @Inject
    public AzureAuthConfigWriter(final Context context,
                                 final AzureConditionalAccessManager authStorage,
                                 final PackageSignatureProvider signatureProvider,
                                 final PathProvider pathProvider) {
        this.context = context;
        this.authStorage = authStorage;
        this.signatureProvider = signatureProvider;
        // The path is built by plain concatenation, so the temp directory string must end with a
        // separator for the file to sit inside it.
        this.configFilePath = pathProvider.getTmpDirectory() + CONFIG_FILE_NAME;
    }

    private void writeConfigWithAuthority(String rawJson, String authority) throws JSONException, IOException {
        JSONObject jsonConfig = new JSONObject(rawJson);

        String tenantAuthorityUrl = String.format(AUTHORITY_URL_TEMPLATE, authority);
        // Only the first authorities entry is changed; a template without a non-empty
        // "authorities" array makes this throw JSONException.
        jsonConfig.getJSONArray(KEY_AUTHORITIES).getJSONObject(0).put(KEY_AUTHORITY_URL, tenantAuthorityUrl);

        putRedirectUri(jsonConfig);
        putClientId(jsonConfig);

        writeConfigFile(jsonConfig.toString());
    }

    private String readRawResource(int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        // The "\A" delimiter makes the whole stream one token; closing the Scanner also closes the
        // resource stream, and an empty resource makes next() throw.
        try (Scanner scanner = new Scanner(inputStream)) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    private void writeConfigFile(String json) throws IOException {
        File configFile = getConfigFile();
        // The boolean result is ignored, so a file that already exists is not treated as an error.
        configFile.createNewFile();
        StreamUtils.writeToFile(json, configFile);
    }

    private void putRedirectUri(JSONObject jsonConfig) throws JSONException {
        // The signature is a hex string for this app's own package.
        String appSignature = signatureProvider.getSignature(context.getPackageName());

        // Without a signature the template's redirect_uri is left unchanged, and only an error is
        // logged.
        if (appSignature != null) {
            byte[] signatureBytes = HexUtils.hexToBytes(appSignature);
            // The signature bytes are Base64 encoded without line breaks, then URL-encoded so that
            // "+", "/" and "=" become %2B, %2F and %3D inside the URI.
            String encodedSignature = Uri.encode(Base64.encodeToString(signatureBytes, Base64.NO_WRAP));
            String redirectUri = String.format(REDIRECT_URI_TEMPLATE, encodedSignature);
            jsonConfig.put(KEY_REDIRECT_URI, redirectUri);
        } else {
            logger.error("Failed to get signature, assuming Acme release signature");
        }
    }

    private void putClientId(JSONObject jsonConfig) throws JSONException {
        // Only a test client gets this override; otherwise the template's client_id stays.
        if (authStorage.isTestClient()) {
            jsonConfig.put(KEY_CLIENT_ID, DEFAULT_CLIENT_ID);
        }
    }

    /** Generate the default configuration file using raw resource {@link AzureStringIds#STRING_ID_ONE}. */
    public void writeDefaultConfig(String authority) throws JSONException, IOException {
        String rawJson = readRawResource(AzureStringIds.STRING_ID_ONE);
        writeConfigWithAuthority(rawJson, authority);
    }

    /** Generate the alternate configuration file using raw resource {@link AzureStringIds#STRING_ID_TWO}. */
    public void writeAlternateConfig(String authority) throws JSONException, IOException {
        String rawJson = readRawResource(AzureStringIds.STRING_ID_TWO);
        writeConfigWithAuthority(rawJson, authority);
    }

    /**
     * Generate the configuration file, without an authority,
     * using raw resource {@link AzureStringIds#STRING_ID_THREE}.
     */
    public void writeSharedConfig() throws JSONException, IOException {
        // No authority is applied here; the template's authorities remain as read.
        String rawJson = readRawResource(AzureStringIds.STRING_ID_THREE);
        JSONObject jsonConfig = new JSONObject(rawJson);

        putRedirectUri(jsonConfig);
        putClientId(jsonConfig);

        writeConfigFile(jsonConfig.toString());
    }

    /**
     * A new File for the shared path is returned each time; whether the file exists is not
     * checked.
     */
    public File getConfigFile() {
        return new File(configFilePath);
    }
}
