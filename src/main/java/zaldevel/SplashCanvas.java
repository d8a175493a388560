/*
 * Shows a logo image on black; the first key press switches to a text screen with the application
 * name, and the next key press opens a new SettingsForm. The showingSplash flag carries the stage
 * between keyPressed and paint.
 */
package zaldevel;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {

    private Image image;
    /**
     * Width and height are read once, when the canvas is built, and every paint uses them.
     */
    private int width = getWidth();
    private int height = getHeight();
    private boolean showingSplash = true;

    public SplashCanvas() {
        try {
            loadImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImage() throws Exception {
        try {
            // A failed load is ignored and leaves image null.
            image = Image.createImage("/zaldevel/w.DAT");
        } catch (IOException e) {
        }
        showingSplash = true;
    }

    //Any key will take us to the SettingsForm
    protected void keyPressed(int keyCode) {
        if (showingSplash) {
            // The first key only changes the stage and repaints.
            showingSplash = false;
            repaint();
        } else {
            // Every later key builds a new SettingsForm, which also replaces
            // SettingsForm.instance.
            Display.getDisplay(ZaldeVelMidlet.instance).setCurrent(new SettingsForm());
        }
    }

    protected void paint(Graphics g) {
        if (showingSplash) {
            //Logo
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, width, height);
            g.drawImage(image, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            //Main Screen
            g.fillRect(0, 0, width, height);
            g.setColor(255, 255, 255);
            //Fuente
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            
            //Mensaje de acuerdo al ancho
            if (width >= 176){
                g.drawString("ZaldeVel Mobile by Alex.", width / 2, height / 2 - 25, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Versión 1.1", width / 2, height / 2 , Graphics.TOP | Graphics.HCENTER);
                g.drawString("http://www.appsite.example", width / 2, height / 2 + 25, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString("ZaldeVel", width / 2, height / 2 - 20, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Mobile by Alex.", width / 2, height / 2 - 5, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Versión 1.1", width / 2, height / 2 + 10, Graphics.TOP | Graphics.HCENTER);
                g.drawString("www.appsite.example", width / 2, height / 2 + 25, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

}
