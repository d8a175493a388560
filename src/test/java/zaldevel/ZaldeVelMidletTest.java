/*
 * Drives the splash canvas and the settings form: the mode choice, sensitivity validation with its
 * error alert, and Exit. openSettings and next are also the entry steps that CameraModesTest.scan
 * uses.
 */
package zaldevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ZaldeVelMidletTest extends HostTest {

    static SettingsForm openSettings() throws InterruptedException {
        SplashCanvas splash = waitFor(SplashCanvas.class, 10);
        key(Canvas.KEY_NUM5);
        // The first 5 key changes what the splash canvas shows but leaves the same canvas current.
        // Only the second key moves on to the settings form.
        assertSame("the first key shows the text screen on the splash canvas", splash, current());
        key(Canvas.KEY_NUM5);
        return waitFor(SettingsForm.class, 5);
    }

    /**
     * Item 1 of the form is the mode choice group and item 3 is the sensitivity field. The mode is
     * an index, where 0 is the alarm and 1 is the capture.
     */
    static void next(SettingsForm form, int mode, String sensitivity) {
        ((ChoiceGroup) form.get(1)).setSelectedIndex(mode, true);
        ((TextField) form.get(3)).setString(sensitivity);
        command("Next");
    }

    @Test
    public void splashThenTextScreenThenSettings() throws Exception {
        SettingsForm form = openSettings();
        assertEquals("Watch Alarm", ((ChoiceGroup) form.get(1)).getString(0));
        assertEquals("10", ((TextField) form.get(3)).getString());
    }

    @Test
    public void nextOpensTheChosenMode() throws Exception {
        SettingsForm form = openSettings();
        next(form, 0, "10");
        waitFor(AlarmForm.class, 5);
        command("Menu");
        // Menu returns the very same SettingsForm instance, which is why the form can be reused
        // for the second next.
        assertSame(form, waitFor(SettingsForm.class, 5));
        next(form, 1, "10");
        waitFor(CaptureForm.class, 5);
        command("Menu");
    }

    @Test
    public void sensitivityOutsideFiveToTwentyShowsTheError() throws Exception {
        SettingsForm form = openSettings();
        // An empty string, 4 and 21 are each just outside the accepted range of 5 to 20. Pressing
        // OK returns to the same form, so the loop can reuse it.
        for (String value : new String[] {"", "4", "21"}) {
            next(form, 0, value);
            Alert alert = waitFor(Alert.class, 5);
            assertEquals("ERROR", alert.getTitle());
            assertEquals(" Valid values of sensitivity between 5 and 20", alert.getString());
            command("OK");
            assertSame(form, waitFor(SettingsForm.class, 5));
        }
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        openSettings();
        ZaldeVelMidlet midlet = ZaldeVelMidlet.instance;
        command("Exit");
        // Exit must clear the static instance and remove the MIDlet's context from the bridge.
        assertNull(ZaldeVelMidlet.instance);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
