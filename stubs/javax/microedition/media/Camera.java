// Stand-in for the phone's camera. It looks at the picture file named by the system property
// camera.scene: every snapshot reads that file afresh and returns its bytes, so putting another
// picture in its place is motion in front of the camera. The viewfinder shows the last picture.
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.control.VideoControl;

class Camera implements VideoControl {

    private final ImageItem viewfinder = new ImageItem(null, null, Item.LAYOUT_CENTER, "camera");
    private byte[] shown;

    public Object initDisplayMode(int mode, Object arg) {
        return viewfinder;
    }

    public void setDisplaySize(int width, int height) {
        viewfinder.setPreferredSize(width, height);
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        byte[] picture;
        try {
            picture = Files.readAllBytes(Paths.get(System.getProperty("camera.scene", "")));
        } catch (IOException e) {
            throw new MediaException("No scene: " + e);
        }
        if (!Arrays.equals(picture, shown)) {
            viewfinder.setImage(Image.createImage(picture, 0, picture.length));
            shown = picture;
        }
        return picture;
    }
}
