// Stand-in for the enterprise plug-in's mail service handle (the plug-in, a separate platform-signed app); the
// agent binds it and calls none of its members.
package mail;

import android.content.Context;

public class MailService {
    public MailService(Context context) {
    }
}
