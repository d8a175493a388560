// Stand-in for the phone's Mobile Media API Manager. It replaces MicroEmulator's, which has no
// camera and no AMR player, with the two calls that the forms make: "capture://video" gives the
// camera, and a clip gives the speaker.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!"capture://video".equals(locator)) {
            throw new MediaException("No player for " + locator);
        }
        return new DevicePlayer("camera", "image/png", new Camera());
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        ByteArrayOutputStream clip = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
            clip.write(buffer, 0, n);
        }
        return new DevicePlayer("speaker (" + type + ", " + clip.size() + " bytes)", type, null);
    }
}
