package net.quaritor.mobicontrol.remotecontrol;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import net.quaritor.mobicontrol.InjectorAccess;

import app.remotecontrol.RemoteControlListener;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Input method used to type arbitrary characters. It switches the system IME to itself, commits
 * the queued text, and after IME_TIMER_SWITCH ms without input switches back to the previous IME.
 * State is static because the system creates and destroys the service with each switch.
 */
public class UnicodeCharInjector extends InputMethodService {
    private static final Logger LOGGER = LoggerFactory.getLogger(UnicodeCharInjector.class);
    /**
     * Idle time in ms before switching back; renewTimer restarts the countdown.
     */
    private static final int IME_TIMER_SWITCH = 5000;
    private static final int IME_TIMER_SWITCH_DONE = 1500; //Wait after the IME switch
    /**
     * Characters waiting until this service is the active IME; cleared only after they are sent.
     */
    private static String mChars = "";
    /**
     * null until sendChars first checks, then cached for the process, so a later install is not
     * seen.
     */
    private static Boolean mInstalled;
    /**
     * True while a switch to this IME is requested; it stops switchToMe from asking again and is
     * cleared on input start, input finish or destroy.
     */
    private static boolean mSwitching;
    /**
     * IME that was active before the switch to this one, and the target of the switch back.
     */
    private static String mCurrentIme;
    private static UnicodeCharInjector mServiceInstance;
    private static volatile RemoteControlListener inputMethodChanger;
    private Timer mSwitchImeTimer;

    /**
     * Non-null for IME_TIMER_SWITCH_DONE ms after switching back; meanwhile sendChars only queues,
     * and PendingCharsTask picks the characters up.
     */
    private static Timer mSwitchDoneTimer;


    /**
     * Runs after the idle timeout. It switches back to the saved IME and arms PendingCharsTask, so
     * characters queued during the switch are not lost.
     */
    private static final class ImeSwitchBackTask extends TimerTask {
        private final Context context;
        @Override
        public void run()
        {
            synchronized (UnicodeCharInjector.class)
            {
                // check servise is alive
                if (UnicodeCharInjector.getServiceInstance() != null)
                    UnicodeCharInjector.getServiceInstance().mSwitchImeTimer = null;

                if (UnicodeCharInjector.getCurrentIme() != null && !UnicodeCharInjector.getCurrentIme().equals(UnicodeCharInjector.getImeIdFor(context)))
                {
                    UnicodeCharInjector.getLogger().debug("switch IME to {}", UnicodeCharInjector.getCurrentIme());

                    // Armed before the switch so sendChars sees mSwitchDoneTimer set and waits
                    // instead of switching straight back.
                    UnicodeCharInjector.setSwitchDoneTimer( new Timer());
                    UnicodeCharInjector.getSwitchDoneTimer().schedule(new UnicodeCharInjector.PendingCharsTask(context) , UnicodeCharInjector.IME_TIMER_SWITCH_DONE);

                    // service not alive after the change happened
                    UnicodeCharInjector.setServiceInstance(null);

                    UnicodeCharInjector.getChanger().changeInputMethod(UnicodeCharInjector.getCurrentIme());
                    // Cleared so the next switchToMe records a fresh previous IME.
                    UnicodeCharInjector.setCurrentIme(null);
                }

            }
        }

        private ImeSwitchBackTask(Context context) {
            this.context = context;
        }
    }

    /**
     * Fires 1500 ms after the switch back; if characters arrived meanwhile, it switches to this
     * IME again.
     */
    private static final class PendingCharsTask extends TimerTask {
        private final Context context;


        @Override
        public void run()
        {
            synchronized (UnicodeCharInjector.class)
            {
                UnicodeCharInjector.setSwitchDoneTimer(null);
                if (UnicodeCharInjector.getChars().length() > 0)
                {
                    UnicodeCharInjector.getLogger().debug("Chars pending");
                    UnicodeCharInjector.switchToSelf(context);
                }
            }
        }

        private PendingCharsTask(Context context) {
            this.context = context;
        }
    }

    static Logger getLogger() {
        return LOGGER;
    }

    static String getChars() {
        return mChars;
    }

    static String getCurrentIme() {
        return mCurrentIme;
    }

    static UnicodeCharInjector getServiceInstance() {
        return mServiceInstance;
    }

    static Timer getSwitchDoneTimer() {
        return mSwitchDoneTimer;
    }

    static void setCurrentIme(String mCurrentIme) {
        UnicodeCharInjector.mCurrentIme = mCurrentIme;
    }

    /**
     * Lazy lookup with double-checked locking; the field is volatile so the unsynchronized first
     * read sees a fully set reference.
     */
    private static RemoteControlListener getInputMethodChanger()
    {
        if (inputMethodChanger == null) {
            synchronized (UnicodeCharInjector.class) {
                if (inputMethodChanger == null) {
                    inputMethodChanger = InjectorAccess.getInjector().getInstance(RemoteControlListener.class);
                }
            }
        }
        return inputMethodChanger;
    }

    /**
     * Component id in the "package/ClassName" form used by the input method list and the secure
     * settings.
     */
    private static String getMyImeId(Context context) {
        return context.getPackageName() + "/" + UnicodeCharInjector.class.getName();
    }

    static void setServiceInstance(UnicodeCharInjector mServiceInstance) {
        UnicodeCharInjector.mServiceInstance = mServiceInstance;
    }

    static void setSwitchDoneTimer(Timer mSwitchDoneTimer) {
        UnicodeCharInjector.mSwitchDoneTimer = mSwitchDoneTimer;
    }

    static RemoteControlListener getChanger() {
        return getInputMethodChanger();
    }

    static String getImeIdFor(Context context) {
        return getMyImeId(context);
    }

    private void keyDownUp(int keyEventCode) {
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode);
        getCurrentInputConnection().sendKeyEvent(downEvent);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyEventCode);
        getCurrentInputConnection().sendKeyEvent(upEvent);
    }

    static void switchToSelf(Context context) {
        switchToMe(context);
    }

    /**
     * Moves the switch-back deadline another 5000 ms out, but only while a switch-back is pending.
     * A cancelled Timer cannot be reused, hence the new one.
     */
    public static synchronized void renewTimer(Context context) {
        if (mServiceInstance != null && mServiceInstance.mSwitchImeTimer != null) {
            mServiceInstance.mSwitchImeTimer.cancel();
            mServiceInstance.mSwitchImeTimer = new Timer();
            mServiceInstance.mSwitchImeTimer.schedule(new ImeSwitchBackTask(context), IME_TIMER_SWITCH);
        }
    }

    public static boolean sendChar(Context context, char code) {
        return sendChars(context, String.valueOf(code));
    }

    /**
     * Queues text and returns false only when this IME is not installed. Sends at once if the
     * service is live, otherwise requests a switch.
     */
    public static synchronized boolean sendChars(Context context, CharSequence text) {
        if (mInstalled == null) {
            String myImeId = getMyImeId(context);
            mInstalled = false;
            InputMethodManager ims = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            for (InputMethodInfo info : ims.getInputMethodList()) {
                LOGGER.debug("IME: {}", info);
                if (myImeId.compareToIgnoreCase(info.getId()) == 0) {
                    mInstalled = true;
                }
            }
            String enabledImeIds = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS);

            LOGGER.debug("Enabled IMEs: {}", enabledImeIds);
        }

        if (!mInstalled) {
            LOGGER.error("Acme IME not installed. Failed to inject {}", text);
            return false;
        }

        // Appended before any switch so the characters survive until onStartInput sends them.
        mChars += text;

        if (mServiceInstance != null) {
            mServiceInstance.sendQueuedChars();
        } else {
            if (mSwitchDoneTimer == null) {
                switchToMe(context);
            } // else we are waiting for PendingCharsTask to activate us
        }
        return true;
    }

    /**
     * Flushes the queue into the current input connection. If a different IME was active before,
     * it restarts the switch-back timer.
     */
    private void sendQueuedChars() {
        synchronized (UnicodeCharInjector.class) {
            for (int i = 0; i < mChars.length(); i++) {
                sendUnicodeChar(mChars.charAt(i));
            }

            mChars = "";

            if (mCurrentIme != null && !mCurrentIme.equals(getMyImeId(this))) {
                if (mSwitchImeTimer != null) {
                    mSwitchImeTimer.cancel();
                }
                mSwitchImeTimer = new Timer();
                mSwitchImeTimer.schedule(new ImeSwitchBackTask(this), IME_TIMER_SWITCH);
            }
        }
    }

    /**
     * Newline and digits go as key events, everything else as committed text. For '7', KEYCODE_0 +
     * 7 gives KEYCODE_7, since the digit key codes are consecutive.
     */
    private void sendUnicodeChar(char c) {
        LOGGER.debug("sending code {}", c);

        if (c == '\n')
            keyDownUp(KeyEvent.KEYCODE_ENTER);
        else if (c >= '0' && c <= '9')
            keyDownUp(c - '0' + KeyEvent.KEYCODE_0);
        else
            getCurrentInputConnection().commitText(String.valueOf(c), 1);
    }

    /**
     * Requests the switch at most once per pending switch, saving the current default IME first so
     * it can be restored.
     */
    private static void switchToMe(Context context) {
        if (mServiceInstance == null && !mSwitching) {
            mCurrentIme = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            mSwitching = true;
            String myImeId = getMyImeId(context);
            LOGGER.debug("switch IME from {} to {}", mCurrentIme, myImeId);
            getInputMethodChanger().changeInputMethod(myImeId);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        synchronized (UnicodeCharInjector.class) {
                // A published instance lets sendChars send directly instead of switching.
                mServiceInstance = this;
        }
        LOGGER.debug("Created");
    }

    @Override
    public void onDestroy()
    {
        // Resets the shared state so the next sendChars starts a fresh switch; mSwitchDoneTimer is
        // left running.
        super.onDestroy();
        LOGGER.debug("Destroyed");
        synchronized (UnicodeCharInjector.class) {
            mServiceInstance = null;
            mSwitching = false;
            mCurrentIme = null;

            if (mSwitchImeTimer != null) {
                mSwitchImeTimer.cancel();
                mSwitchImeTimer = null;
            }
        }
    }

    @Override
    public void onInitializeInterface() { }

    @Override
    public void onFinishInput()
    {
        LOGGER.debug("Input finishing");
        super.onFinishInput();
        mSwitching = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting)
    {
        LOGGER.debug("Input starting");
        super.onStartInput(attribute, restarting);
        mSwitching = false;
        // Input starting means the switch is complete, so characters queued during it are flushed.
        sendQueuedChars();
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting)
    {
        super.onStartInputView(info, restarting);
    }
}
