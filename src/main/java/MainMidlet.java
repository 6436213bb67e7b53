/*
 * MIDP entry point that checks a launch-count trial once per run, then shows a GameCanvas; the
 * constructor records the instance so static exitApp can shut it down.
 */
import com.fourthpass.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet {
    private static boolean isMasTrialStarted = false;
    GameCanvas mainScreen = new GameCanvas(MainMidlet.instance);
    static MainMidlet instance;
    
    protected void startApp() throws MIDletStateChangeException {
        if (isMasTrialStarted == false)
        {
            // A true result returns without showing the screen and leaves the flag false, so the
            // next startApp checks again.
            if (TrialOnLaunches.expirationOnLaunches(this))
                return;

            isMasTrialStarted = true;
            TrialOnLaunches.setIsCheckedExpiration();
        }
        // display the GUI
        startMainScreen();
    }

    public static void exitApp() {
        instance.destroyApp(true);
        // Runs after destroyApp and clears instance, so a second exitApp call throws
        // NullPointerException.
        instance.notifyDestroyed();
        instance = null;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public void startMainScreen() {
        Display.getDisplay(this).setCurrent(mainScreen);
    }

    public MainMidlet() {
        instance = this;
    }

}
