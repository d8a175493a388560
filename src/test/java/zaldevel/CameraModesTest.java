/*
 * Drives the two camera modes through the headless MIDlet: mode 0 (AlarmForm) and mode 1
 * (CaptureForm) are opened at sensitivity 10, started, and then fed motion by swapping the picture
 * behind the camera.scene file. JUnit runs HostTest's startMidlet before this class's @Before, so
 * the MIDlet is already on its splash screen when the camera is pointed at the room. Standard
 * output is captured so the lines printed by the media players can be checked, and @After puts it
 * back.
 */
package zaldevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The camera looks at a scene file; putting another picture in its place is motion. intruder.png
 * is thousands of bytes larger than room.png, room-cup.png only a few.
 */
public class CameraModesTest extends HostTest {

    /**
     * The speaker's line on start: 170 bytes is the clip size as read by Manager.createPlayer, and
     * a loop count of -1 means the alarm clip repeats until it is stopped.
     */
    private static final String CLIP_PLAYING = "speaker (audio/amr, 170 bytes): playing, loop count -1";

    /**
     * Each test gets a fresh directory that is deleted afterwards, so scene.png and next.png never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path scene;
    /**
     * Collects every line the players print during one test; contains() checks match any line
     * printed since the test began.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    @Before
    public void pointTheCameraAtTheRoom() throws Exception {
        scene = folder.getRoot().toPath().resolve("scene.png");
        // The picture is written before the property names it, so the camera never finds the named
        // file missing.
        show("room.png");
        System.setProperty("camera.scene", scene.toString());
        // Autoflush sends each println into out at once, where the polling assertions can see it.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreStandardOutput() {
        System.setOut(stdout);
    }

    /** Moves the picture over the scene file, as a person walking in front of the camera. */
    private void show(String picture) throws Exception {
        // The picture is copied under another name first, and ATOMIC_MOVE then swaps it in one
        // step, so a snapshot never reads a half-written file.
        Path next = folder.getRoot().toPath().resolve("next.png");
        try (InputStream in = getClass().getResourceAsStream("/scenes/" + picture)) {
            Files.copy(in, next, StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(next, scene, StandardCopyOption.ATOMIC_MOVE);
    }

    static void waitForStatus(Form form, String text, int seconds) throws InterruptedException {
        // The status is the form's last item. The loop polls every 50 ms for seconds * 20 rounds
        // (5 seconds gives 100 polls), and the final assertEquals reports the last text seen if it
        // never matched.
        StringItem status = (StringItem) form.get(form.size() - 1);
        for (int i = 0; i < seconds * 20 && !text.equals(status.getText()); i++) {
            Thread.sleep(50);
        }
        assertEquals(text, status.getText());
    }

    /** Opens the mode at sensitivity 10, presses Start and waits out the countdown. */
    static Form scan(int mode, Class<? extends Form> type) throws Exception {
        ZaldeVelMidletTest.next(ZaldeVelMidletTest.openSettings(), mode, "10");
        Form form = waitFor(type, 5);
        command("Start");
        // Pressing Start must remove the Start command from the form.
        assertNull("Start is offered once", offered("Start"));
        // The 16-second limit covers the whole countdown, and scanning must follow within 2
        // seconds of the 00:01 display.
        waitForStatus(form, "Countdown -> 00:01", 16);
        waitForStatus(form, "State: scanning...", 2);
        return form;
    }

    @Test
    public void alarmSoundsWhileTheSceneDiffers() throws Exception {
        Form form = scan(0, AlarmForm.class);
        show("intruder.png");
        waitForStatus(form, "State: alarm activated...", 5);
        assertTrue(out.toString().contains(CLIP_PLAYING));
        show("room.png");
        waitForStatus(form, "State: scanning...", 5);
        assertTrue(out.toString().contains("speaker (audio/amr, 170 bytes): stopped"));
        command("Menu");
        waitFor(SettingsForm.class, 5);
        // Leaving for the menu must also stop the camera player.
        assertTrue(out.toString().contains("camera: stopped"));
    }

    @Test
    public void aChangeBelowTheThresholdKeepsScanningAndMenuStopsTheClip() throws Exception {
        Form form = scan(0, AlarmForm.class);
        show("room-cup.png");
        // Gives the camera a second to see the small change. The state is then checked once, not
        // polled, because the expected outcome is that nothing changes.
        Thread.sleep(1000);
        assertEquals("State: scanning...", ((StringItem) form.get(form.size() - 1)).getText());
        assertFalse(out.toString().contains(CLIP_PLAYING));
        show("intruder.png");
        waitForStatus(form, "State: alarm activated...", 5);
        command("Menu");
        waitFor(SettingsForm.class, 5);
        assertTrue(out.toString().contains("speaker (audio/amr, 170 bytes): stopped"));
    }

    @Test
    public void alarmWithoutItsClipStillGoesOffAgainAndAgain() throws Exception {
        // The clip is found on the classpath as a file and moved away, so AlarmForm has no sound
        // to play. The finally block moves it back for the other tests.
        Path clip = Paths.get(AlarmForm.class.getResource("/zaldevel/a.amr").toURI());
        Path away = folder.getRoot().toPath().resolve("a.amr");
        Files.move(clip, away);
        try {
            Form form = scan(0, AlarmForm.class);
            // Two rounds show that the alarm resets to scanning and can be triggered again without
            // its clip.
            for (int i = 0; i < 2; i++) {
                show("intruder.png");
                waitForStatus(form, "State: alarm activated...", 5);
                show("room.png");
                waitForStatus(form, "State: scanning...", 5);
            }
        } finally {
            Files.move(away, clip);
        }
    }

    @Test
    public void menuDuringCaptureStaysInTheMenu() throws Exception {
        Form form = scan(1, CaptureForm.class);
        show("intruder.png");
        waitForStatus(form, "State: capturing...", 5);
        command("Menu");
        waitFor(SettingsForm.class, 5);
        // After 12 seconds the settings form must still be current, so nothing left over from the
        // capture takes the display back.
        Thread.sleep(12000);
        assertTrue(current() instanceof SettingsForm);
    }

    @Test
    public void captureSavesTenShotsOfTheMotion() throws Exception {
        // snapshots is static and shared between tests. Clearing it first makes any shot not taken
        // by this test fail as null.
        Arrays.fill(CaptureForm.snapshots, null);
        Form form = scan(1, CaptureForm.class);
        show("intruder.png");
        waitForStatus(form, "State: capturing...", 5);
        waitFor(SnapshotCanvas.class, 15);
        // The scene still holds the intruder picture, so each of the ten shots must equal these
        // bytes.
        byte[] intruder = Files.readAllBytes(scene);
        assertEquals(10, CaptureForm.snapshots.length);
        for (byte[] shot : CaptureForm.snapshots) {
            assertArrayEquals(intruder, shot);
        }
    }

    @Test
    public void viewerStepsThroughTheShotsAndWraps() throws Exception {
        scan(1, CaptureForm.class);
        show("intruder.png");
        SnapshotCanvas viewer = waitFor(SnapshotCanvas.class, 20);
        // The viewer's private index is read by reflection to see which shot is shown.
        Field index = SnapshotCanvas.class.getDeclaredField("index");
        index.setAccessible(true);
        int[] keys = {Canvas.KEY_NUM2, Canvas.KEY_NUM8, viewer.getKeyCode(Canvas.UP),
            viewer.getKeyCode(Canvas.DOWN), viewer.getKeyCode(Canvas.DOWN)};
        // The trace assumes the viewer starts at 0. KEY_NUM2 wraps back to 9, KEY_NUM8 wraps
        // forward to 0, UP goes back to 9, and two DOWNs go to 0 and then 1.
        int[] shown = {9, 0, 9, 0, 1};
        for (int i = 0; i < keys.length; i++) {
            key(keys[i]);
            assertEquals(shown[i], index.getInt(viewer));
        }
        command("Menu");
        waitFor(SettingsForm.class, 5);
    }
}
