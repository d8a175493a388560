package zaldevel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//J2ME Midlet to turn your mobile device into a Surveillance
//System by using its camera. It can operate either in "Alarm" mode or
//"Image Capture" mode.
public class ZaldeVelMidlet extends MIDlet  {

    static ZaldeVelMidlet instance;
    /**
     * Built before the constructor body sets instance, so SplashCanvas must not use instance while
     * it is being constructed.
     */
    private SplashCanvas splash = new SplashCanvas();

    public ZaldeVelMidlet() {
        instance = this;
    }

    public void startApp() {
        //Splash Screen
        Display.getDisplay(this).setCurrent(splash);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // Cleared after notifyDestroyed; no screen may use it afterwards.
        instance = null;
    }
}
