/*
 * Captures a burst of camera snapshots once motion is seen. The form opens the camera viewfinder,
 * and Start launches a 15-second countdown thread. That thread then runs a loop that compares the
 * byte length of successive snapshots against 100 times the SettingsForm sensitivity. When a
 * change is confirmed, the loop clears running and schedules a timer task that stores one snapshot
 * per second in the static snapshots array. After maxSnapshots captures, the task closes the
 * camera, cancels its timer and shows SnapshotCanvas, which reads the same array.
 */
package zaldevel;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

//Capture Mode
public class CaptureForm extends Form implements CommandListener, PlayerListener {

    private Player player;
    private VideoControl videoControl;
    private byte[] snapshot;
    /**
     * Created only when motion is confirmed; both the task and Menu cancel it, and the task sets
     * it back to null.
     */
    private Timer timer;
    private CaptureTask captureTask;
    /**
     * Holds this form, so the countdown and the scan loop read and change its fields directly.
     */
    private Thread countdownThread = new CaptureCountdownThread(this);
    private long lastTickTime;
    /**
     * Scan state: 0 takes the baseline, 1 compares each new snapshot with it, and 2 confirms the
     * trigger or returns to 1.
     */
    private int state = 0;
    /**
     * Index 0 holds the baseline snapshot size in bytes and index 1 holds the latest size.
     */
    private int[] frameSizes = new int[2];
    private int sizeDelta = 0;
    /**
     * Index of the next slot in snapshots; the timer task raises it after each capture and resets
     * it to 0 when the burst ends.
     */
    private int capturedCount = 0;
    private int secondsLeft = 15;
    private int motionThreshold = 0;
    private StringItem statusItem = null;
    private boolean firstPass = true;
    /**
     * Number of snapshots per burst, which is also the wrap bound in SnapshotCanvas; the array is
     * sized from it once, when the class loads.
     */
    public static int maxSnapshots = 10;
    /**
     * Static so SnapshotCanvas can read the burst; each burst writes over the slots from 0 upward.
     */
    public static byte[][] snapshots = new byte[maxSnapshots][];
    /**
     * Cleared by Menu or by a confirmed trigger, and either one ends captureLoop.
     */
    private boolean running = true;

    public CaptureForm() {
        super("ZaldeVel Mobile");
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        statusItem = new StringItem("", "Countdown -> 00:15");
        startCamera();
        append(statusItem);
        firstPass = true;
        // With firstPass true this only takes a warm-up snapshot and returns, so the constructor
        // does not block.
        captureLoop();
        //Sensitivity
        motionThreshold = 100 * SettingsForm.sensitivity;
        // commandAction tells Menu (BACK) and Start (OK) apart by command type.
        addCommand(new Command("Menu", Command.BACK, 1));
        addCommand(new Command("Start", Command.OK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            try {
                // Closing the camera and clearing running ends the scan loop at its next check;
                // cancelling the timer ends a capture already under way.
                player.stop();
                player.close();
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Exception e) {
                log("Exception: " + e.toString());
            }
            //Main menu
            running = false;
            // Goes back to the settings screen held in SettingsForm.instance.
            Display.getDisplay(ZaldeVelMidlet.instance).setCurrent(SettingsForm.instance);
        }
        if (c.getCommandType() == Command.OK) {
            //Start countdown thread
            capturedCount = 0;
            // The countdown thread is created with the form and can be started only once per form,
            // so Start goes once pressed.
            countdownThread.start();
            removeCommand(c);
        }
    }

    private void startCamera(){
        try {
            // realize must come before getControl so that the VideoControl exists.
            player = Manager.createPlayer("capture://video");
            player.addPlayerListener(this);
            player.realize();

            videoControl = (VideoControl) player.getControl("VideoControl");
            if (videoControl != null) {
                // USE_GUI_PRIMITIVE returns an LCDUI Item that this Form can append; the preview
                // is sized 160 by 120.
                append((Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
                videoControl.setDisplaySize(160, 120);
            }

            player.start();

        } catch (Exception e) {
            log("Exception: " + e.toString());
        }
    }

    public void playerUpdate(javax.microedition.media.Player playerA, String string, Object obj) {
        log(" ** playerUpdate: " + string + " **");
    }

    public void log(String string) {
        System.out.println(string);
    }

    /**
     * Runs on the countdown thread and blocks it until a trigger or Menu clears running. Example
     * with sensitivity 10: sizes 12000 then 13500 differ by 1500, which is at least 1000, so the
     * state goes to 2, and a second large difference starts the capture.
     */
    private void captureLoop(){
        //First pass?
        if (!firstPass) {
            while (running) {
                switch (state) {
                    case 0:
                        //Take snapshot
                        try {
                            snapshot = videoControl.getSnapshot(null);
                            // If getSnapshot throws, the size keeps its previous value and the
                            // state still advances.
                            frameSizes[0] = snapshot.length;
                        } catch (Exception e) {
                            log("Exception: " + e.toString());
                        }
                        //Next state
                        state = 1;
                        break;
                    //Take next snapshot
                    case 1:
                        //Take snapshot
                        try {
                            snapshot = videoControl.getSnapshot(null);
                            frameSizes[1] = snapshot.length;
                        } catch (Exception e) {
                            log("Exception: " + e.toString());
                        }

                        //Trigger level exceeded?
                        if (frameSizes[1] >= frameSizes[0]) {
                            sizeDelta = frameSizes[1] - frameSizes[0];
                        } else {
                            sizeDelta = frameSizes[0] - frameSizes[1];
                        }

                        if (sizeDelta >= motionThreshold) {
                            state = 2;
                        } else {
                            // Below the threshold the baseline follows the latest size, so slow
                            // changes between frames are not counted as motion.
                            frameSizes[0] = frameSizes[1];
                        }
                        break;
                    //Verify motion detection
                    case 2:
                        //Take snapshot
                        try {
                            snapshot = videoControl.getSnapshot(null);
                            frameSizes[1] = snapshot.length;
                        } catch (Exception e) {
                            log("Exception: " + e.toString());
                        }

                        //Trigger level exceeded?
                        if (frameSizes[1] >= frameSizes[0]) {
                            sizeDelta = frameSizes[1] - frameSizes[0];
                        } else {
                            sizeDelta = frameSizes[0] - frameSizes[1];
                        }
                        
                        // Motion counts only after two readings over the threshold in a row; one
                        // reading alone only moves the loop to state 2.
                        if (sizeDelta >= motionThreshold) {
                            //Set exit
                            running = false;
                            //Start save snapshots
                            capturedCount = 0;
                            // The first capture comes one second after confirmation, then one per
                            // second; fixed-rate scheduling keeps the ticks on the clock even if
                            // one snapshot is slow.
                            timer = new Timer();
                            captureTask = new CaptureTask(this);
                            timer.scheduleAtFixedRate(captureTask, 1000, 1000);
                            statusItem.setText("State: capturing...");
                        } else {
                            // On a quiet confirming pass the baseline moves and scanning resumes
                            // in state 1.
                            frameSizes[0] = frameSizes[1];
                            state = 1;
                        }
                        break;
                }
            }
        } else {
            // The warm-up snapshot is thrown away; a failure is logged and firstPass is still
            // cleared.
            try {
                //Take snapshot
                snapshot = videoControl.getSnapshot(null);
            } catch (Exception e) {
                log("Exception: " + e.toString());
            }
            //Next pass
            firstPass = false;
        }
    }

    //Capture
    static class CaptureTask extends TimerTask {

        /**
         * A static nested class, so it reaches the form's fields through this explicit reference.
         */
        private final CaptureForm form;

        CaptureTask(CaptureForm parentA) {
            form = parentA;
        }

        /**
         * Runs on the Timer thread. With maxSnapshots at 10, the ticks with capturedCount 0 to 9
         * fill slots 0 to 9, and the eleventh tick, with capturedCount 10, shuts down and shows
         * the results.
         */
        public void run() {
            //Save image
            if (form.capturedCount <= maxSnapshots - 1) {
                //Take snapshot
                try {
                    // If the snapshot fails, the slot keeps its previous contents, or null on the
                    // first burst, and the count still rises.
                    snapshots[form.capturedCount] = form.videoControl.getSnapshot(null);
                } catch (Exception e) {
                    form.log("Exception: " + e.toString());
                }
                form.capturedCount++;
            } //Show results
            else {
                try {
                    form.player.stop();
                    form.player.close();
                } catch (Exception e) {
                    form.log("Exception: " + e.toString());
                }
                // Cancelling from inside the task stops any further runs; timer is then set to
                // null, so Menu skips its cancel.
                form.timer.cancel();
                form.timer = null;
                form.capturedCount = 0;
                // Each burst gets a new canvas, which starts at the first snapshot.
                Display.getDisplay(ZaldeVelMidlet.instance).setCurrent(new SnapshotCanvas());
            }
        }
    }

    /**
     * Counts down from secondsLeft once per second and then runs captureLoop on this same thread.
     */
    public static class CaptureCountdownThread extends Thread {

        String countdownText;
        private final CaptureForm form;

        public CaptureCountdownThread(CaptureForm parentA) {
            form = parentA;
            countdownText = null;
        }

        //Countdown
        public void run() {
            while (form.secondsLeft >= 1) {
                //Update countdown
                countdownText = "0" + form.secondsLeft;
                // Pads the number to two digits: 15 gives "015" and the substring keeps "15",
                // while 7 gives "07", which is kept whole.
                countdownText = countdownText.substring(countdownText.length() - 2);
                form.statusItem.setText("Countdown -> 00:" + countdownText);
                //Idle loop
                form.lastTickTime = System.currentTimeMillis();
                // Waits about one second by spinning and yielding to other threads, not by
                // sleeping.
                while (System.currentTimeMillis() - form.lastTickTime < 1000) {
                    Thread.yield();
                }
                form.secondsLeft--;
            }

            form.statusItem.setText("State: scanning...");
            // The thread ends when captureLoop returns, after a trigger or after Menu.
            form.captureLoop();
        }
    }
}
