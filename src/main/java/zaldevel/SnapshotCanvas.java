/*
 * Shows the snapshots stored by CaptureForm one at a time, each centred on a white screen with its
 * 1-based number in red at the image's top-left corner. Key 2 or UP steps back and key 8 or DOWN
 * steps forward, wrapping around within maxSnapshots. Each step repaints at once. Exit ends the
 * application and Menu returns to the settings screen.
 */
package zaldevel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Shows the snapshots taken
public class SnapshotCanvas extends Canvas implements CommandListener {

    /**
     * Decoded again on every paint from the bytes in the current slot.
     */
    private Image frame;
    /**
     * Zero-based slot on show; the key handler keeps it between 0 and maxSnapshots - 1.
     */
    private int index = 0;

    public SnapshotCanvas() {
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        setCommandListener(this);
        addCommand(new Command("Exit", Command.EXIT, 1));
        addCommand(new Command("Menu", Command.BACK, 1));
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.EXIT) {
            ZaldeVelMidlet.exitApp();
        }
        if (c.getCommandType() == Command.BACK) {
            Display.getDisplay(ZaldeVelMidlet.instance).setCurrent(SettingsForm.instance);
        }

    }

    protected void keyPressed(int keyCode) {
        
        // Number keys are checked first, and any other key falls through to its game action, so
        // the directional keys also page.
        switch (keyCode) {
            //Previous shot
            case KEY_NUM2:
                index--;
                // With 10 snapshots, index 0 minus one gives -1, which wraps to 9.
                if (index <= -1) {
                    index = CaptureForm.maxSnapshots - 1;
                }
                repaint();
                // serviceRepaints makes the pending paint finish before the key handler returns.
                serviceRepaints();
                break;
            //Next shot
            case KEY_NUM8:
                index++;
                // From 9, adding one gives 10, which wraps to 0.
                if (index >= CaptureForm.maxSnapshots) {
                    index = 0;
                }
                repaint();
                serviceRepaints();
                break;
            default:
                switch (getGameAction(keyCode)) {
                    //Previous shot
                    case UP:
                        index--;
                        if (index <= -1) {
                            index = CaptureForm.maxSnapshots - 1;
                        }
                        repaint();
                        serviceRepaints();
                        break;
                    //Next shot
                    case DOWN:
                        index++;
                        if (index >= CaptureForm.maxSnapshots) {
                            index = 0;
                        }
                        repaint();
                        serviceRepaints();
                        break;
                }
        }

    }

    protected void paint(Graphics g) {
        //Main Screen
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        //Snapshot
        frame = Image.createImage(CaptureForm.snapshots[index], 0, CaptureForm.snapshots[index].length);
        g.drawImage(frame, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        //Number
        g.setColor(0xff0000);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // The number sits 2 pixels in from the image's top-left corner; for example, a 160 by 120
        // image on a 240 by 320 screen puts it at (42, 102).
        g.drawString(String.valueOf(index + 1), getWidth() / 2 - frame.getWidth() / 2 + 2, getHeight() / 2 - frame.getHeight() / 2 + 2, Graphics.LEFT | Graphics.TOP);
    }
}
