package app.zenvovo;

import android.content.Context;

import com.zenvovo.imda.sdk.client.MdaClientManager;

/**
 * The connection to the Zenvovo identity app's service through the IMDA SDK client.
 */
public class MdaConnection implements ZenvovoConnection {
    private final Context context;

    public MdaConnection(Context context) {
        this.context = context;
    }

    @Override
    public void connect() {
        MdaClientManager.getInstance(context).connect();
    }

    @Override
    public void disconnect() {
        MdaClientManager.getInstance(context).disconnect();
    }
}
