package zaldevel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts ZaldeVelMidlet in MicroEmulator's headless host, in this JVM, and drives it through the
 * host: keys and commands reach the MIDlet as the host hands them on.
 */
public abstract class HostTest {

    @Before
    public void startMidlet() throws Exception {
        ZaldeVelMidlet.instance = null;
        Headless.main(new String[] {"--appclassloader", "system", "zaldevel.ZaldeVelMidlet"});
        waitFor(SplashCanvas.class, 10);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(ZaldeVelMidlet.instance).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to the given seconds for a screen of the given type to be current. */
    static <T> T waitFor(Class<T> type, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !(ZaldeVelMidlet.instance != null && type.isInstance(current())); i++) {
            Thread.sleep(50);
        }
        assertTrue("expected " + type.getSimpleName(), type.isInstance(current()));
        return type.cast(current());
    }

    static void key(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        Thread.sleep(300);
    }

    /** The current screen's command with this label, or null if it offers none. */
    static Command offered(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) ui).getCommand();
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /** Runs the current screen's command with this label, as its soft key does. */
    static void command(String label) {
        Displayable screen = current();
        Command c = offered(label);
        assertNotNull("no command " + label + " on " + screen, c);
        display().commandAction(c, screen);
    }
}
