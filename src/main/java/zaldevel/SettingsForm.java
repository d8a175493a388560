/*
 * Collects the watch mode and the sensitivity, then opens the matching watch screen. The form
 * stores itself in the static instance so that other screens can come back to it. It publishes its
 * choices through the static captureMode and sensitivity fields, which AlarmForm and CaptureForm
 * read when they are built. Next checks the two-digit sensitivity, and any value outside 5 to 20
 * shows a modal error alert and returns here.
 */
package zaldevel;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class SettingsForm extends Form implements CommandListener {

    /**
     * Set after init, so it holds the most recently built SettingsForm, and other screens return
     * to it.
     */
    static Displayable instance = null;
    private StringItem optionsItem = null;
    private ChoiceGroup modeChoice = null;
    private StringItem sensitivityLabel = null;
    private TextField sensitivityField = null;
    Alert errorAlert;
    /**
     * Index 0 opens AlarmForm and index 1 opens CaptureForm in commandAction.
     */
    private String[] modes = {"Watch Alarm", "Watch Capture"};
    public static boolean captureMode = true;
    /**
     * The watch forms use 100 times this value as a byte threshold; 10 matches the field's default
     * text.
     */
    public static int sensitivity = 10;

    public SettingsForm() {
        super("ZaldeVel Mobile");
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = this;
    }

    private void init() throws Exception {
        optionsItem = new StringItem("Options", "");
        modeChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE, modes, null);
        sensitivityLabel = new StringItem("Sensitivity", "");
        // A maximum size of 2 and NUMERIC limit the entry to at most two digits, with an optional
        // minus sign.
        sensitivityField = new TextField("", "10", 2, TextField.NUMERIC);

        errorAlert = new Alert("");
        errorAlert.setTitle("ERROR");
        errorAlert.setString(" Valid values of sensitivity between 5 and 20");
        errorAlert.setType(AlertType.ERROR);
        // FOREVER keeps the alert on screen until the user dismisses it.
        errorAlert.setTimeout(Alert.FOREVER);

        //Toda la info está en el CommandAction
        setCommandListener(this);
        addCommand(new Command("Exit", Command.EXIT, 1));
        addCommand(new Command("Next", Command.OK, 1));
        append(optionsItem);
        append(modeChoice);
        append(sensitivityLabel);
        append(sensitivityField);
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.EXIT) {
            // After exitApp, control still reaches the OK check below, which does not match an
            // EXIT command.
            ZaldeVelMidlet.exitApp();
        }

        if (c.getCommandType() == Command.OK) {
            //Make sure sensitivity value is valid
            if (sensitivityField.size() >= 1) {
                try {
                    sensitivity = Integer.parseInt(sensitivityField.getString());
                } catch (NumberFormatException e) {
                    // A lone minus sign is no number; 0 is out of range and brings the alert.
                    sensitivity = 0;
                }
            }
            // Uses & rather than &&, which gives the same result for these plain booleans. An
            // empty field fails even if sensitivity still holds an older valid value; for example,
            // "25" parses to 25 and fails the upper bound.
            if (sensitivityField.size() >= 1 & sensitivity >= 5 & sensitivity <= 20) {
                //Show appropiate form
                captureMode = modeChoice.isSelected(1);
                if (captureMode == true) {
                    Display.getDisplay(ZaldeVelMidlet.instance).setCurrent(new CaptureForm());
                } else {
                    Display.getDisplay(ZaldeVelMidlet.instance).setCurrent(new AlarmForm());
                }
            } //Show error message
            else {
                // The two-argument setCurrent shows the alert and comes back to this form once it
                // is dismissed.
                Display.getDisplay(ZaldeVelMidlet.instance).setCurrent(errorAlert, this);
            }
        }
    }
}
