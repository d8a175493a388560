/*
 * Turns the phone camera into a motion alarm. The constructor opens the camera viewfinder and
 * loads a looping sound clip. Start launches a countdown thread, which counts down from 15 and
 * then runs the motion loop on that same thread. Motion is judged by comparing the byte length of
 * successive camera snapshots against 100 times the sensitivity set in SettingsForm. The loop runs
 * until Menu clears running. The UI thread and the countdown thread share secondsLeft, statusItem
 * and the running flag.
 */
package zaldevel;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public class AlarmForm extends Form implements CommandListener, PlayerListener {

    private Player player;
    private VideoControl videoControl;
    private byte[] snapshot;
    /**
     * The thread is built together with the form, and a Java thread can be started only once, so
     * Start is removed after its first use.
     */
    private Thread countdownThread = new AlarmCountdownThread(this);
    private long lastTickTime;
    private Player alarmPlayer = null;
    /**
     * Motion loop state: 0 takes the baseline snapshot, 1 compares each new snapshot with the
     * baseline, and 2 confirms a trigger and keeps the alarm on while the difference stays over
     * the threshold.
     */
    private int state = 0;
    /**
     * Index 0 holds the baseline snapshot size in bytes and index 1 holds the latest size.
     */
    private int[] frameSizes = new int[2];
    private int sizeDelta = 0;
    /**
     * The countdown thread lowers this once per second, and the motion loop starts when it reaches
     * 0.
     */
    private int secondsLeft = 15;
    /**
     * Byte difference between two snapshot sizes that counts as motion; a sensitivity of 10 gives
     * 1000.
     */
    private int motionThreshold = 0;
    private StringItem statusItem = null;
    /**
     * While this is true, detectMotion only takes a warm-up snapshot and clears the flag, so the
     * call from init never enters the blocking loop on the UI thread.
     */
    private boolean firstPass = true;
    /**
     * Menu clears this so the loop on the countdown thread stops at its next check.
     */
    private boolean running = true;
    /**
     * Keeps the alarm from being restarted on every confirming pass while the motion lasts.
     */
    private boolean alarmActive = false;

    public AlarmForm() {
        super("ZaldeVel Mobile");
        try {
            // Any exception from init is printed, and the form keeps whatever items were appended
            // before it.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {

        statusItem = new StringItem("", "Countdown -> 00:15");
        // The camera item is appended before the status text, so the viewfinder is shown above it.
        startCamera();
        append(statusItem);

        firstPass = true;
        // With firstPass true this takes one snapshot and returns at once, setting firstPass to
        // false for the real run from the countdown thread.
        detectMotion();
        //Sensitivity
        motionThreshold = 100 * SettingsForm.sensitivity;
        // commandAction tells Menu (BACK) and Start (OK) apart by command type, not by label.
        addCommand(new Command("Menu", Command.BACK, 1));
        addCommand(new Command("Start", Command.OK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            try {
                // Stops the camera and then the alarm clip; if any step throws, the rest of the
                // block is skipped, but running is still cleared below.
                player.stop();
                player.close();
                alarmPlayer.stop();
                alarmPlayer.close();
            } catch (Exception e) {
                log("Exception: " + e.toString());
            }
            //Main menu
            running = false;
            // Goes back to the settings screen held in SettingsForm.instance; the next Next builds
            // a new watch form.
            Display.getDisplay(ZaldeVelMidlet.instance).setCurrent(SettingsForm.instance);
        }
        if (c.getCommandType() == Command.OK) {
            //Start countdown thread
            countdownThread.start();
            removeCommand(c);
        }
    }

    private void startCamera(){
        try {
            // Opens the device camera through the MMAPI capture locator; realize must come before
            // getControl so that the VideoControl exists.
            player = Manager.createPlayer("capture://video");
            player.addPlayerListener(this);
            player.realize();

            videoControl = (VideoControl) player.getControl("VideoControl");
            if (videoControl != null) {
                // USE_GUI_PRIMITIVE returns an LCDUI Item, which is why the result can be appended
                // to this Form; the preview is then sized 160 by 120.
                append((Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
                videoControl.setDisplaySize(160, 120);
            }

            player.start();

        } catch (Exception e) {
            log("Exception: " + e.toString());
        }
        
        //Sonido
        try {
            // Loads the AMR clip from the JAR; a loop count of -1 repeats it until it is stopped,
            // and prefetch readies it so it starts without delay. Any failure here leaves
            // alarmPlayer null, which startAlarm and the stop call check for.
            alarmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/zaldevel/a.amr"), "audio/amr");
            alarmPlayer.setLoopCount(-1);
            alarmPlayer.prefetch();
        } catch (Exception e) {
        }
    }
    
    /**
     * Each player event, such as started or stopped, is only logged.
     */
    public void playerUpdate(javax.microedition.media.Player playerA, String string, Object obj) {
        log(" ** playerUpdate: " + string + " **");
    }
    
    public void log(String string) {
        System.out.println(string);
    }
    
    /**
     * Runs on the countdown thread and blocks it until running is false. Example with sensitivity
     * 10: a baseline of 12000 bytes and a next snapshot of 13500 give a delta of 1500, which is at
     * least 1000, so the state goes to 2; a later 12400 gives 400 and returns to state 1.
     */
    private void detectMotion(){
    //First pass?
        if (!firstPass) {
            while (running) {
                switch (state) {
                    case 0:
                        //Take snapshot
                        try {
                            snapshot = videoControl.getSnapshot(null);
                            // If getSnapshot throws, the size keeps its previous value (0 on the
                            // first run), and the state still advances.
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
                            // Below the threshold the baseline moves to the latest size, so slow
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

                        // State 2 never moves the baseline, so the alarm keeps sounding as long as
                        // snapshots differ enough from the size seen before the trigger.
                        if (sizeDelta >= motionThreshold) {
                            //Alarm
                            if(!alarmActive){
                                startAlarm();
                                alarmActive = true;
                                // The text changes only when the alarm starts, not on each
                                // confirming pass.
                                statusItem.setText("State: alarm activated...");
                            }
                        } else {
                            // Runs both when a trigger is not confirmed and when motion ends; the
                            // reference is kept, and the alarm player may already be stopped, or
                            // null if the clip did not load.
                            state = 1;
                            // Back in state 1, the baseline is still the size seen before the
                            // trigger, and case 1 moves it only on a quiet pass.
                            alarmActive = false;
                            statusItem.setText("State: scanning...");
                            //Alarma
                            try {
                                if (alarmPlayer != null) {
                                    alarmPlayer.stop();
                                }
                            } catch (MediaException me) {
                            }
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
    
    
    /**
     * Called only when alarmActive is false; if the clip failed to load, it does nothing.
     */
    private void startAlarm(){
        try {
            if (alarmPlayer != null) {
                alarmPlayer.start();
            }
        } catch (MediaException me) {
        }
    }

    /**
     * Runs the 15-second countdown and then the motion loop on its own thread, so the command
     * handler returns at once.
     */
    public static class AlarmCountdownThread extends Thread {

        String countdownText;
        private final AlarmForm form;

        public AlarmCountdownThread(AlarmForm parentA) {
            form = parentA;
            countdownText = null;
        }

        //Countdown
        public void run() {
            while (form.secondsLeft >= 1) {
                //Update countdown
                countdownText = "0" + form.secondsLeft;
                countdownText = countdownText.substring(countdownText.length() - 2);
                form.statusItem.setText("Countdown -> 00:" + countdownText);
                //Idle loop
                form.lastTickTime = System.currentTimeMillis();
                while (System.currentTimeMillis() - form.lastTickTime < 1000) {
                    Thread.yield();
                }
                form.secondsLeft--;
            }

            // Reached once secondsLeft is 0, after 15 ticks for the starting value of 15.
            form.statusItem.setText("State: scanning...");
            form.detectMotion();
        }
    }
}
