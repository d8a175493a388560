// Stand-in for the phone's players, the camera and the speaker, which MicroEmulator lacks. It
// plays nothing, but keeps the Player states and the loop count, tells its listeners, and prints
// a line when it starts playing and when it stops.
package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.VideoControl;

class DevicePlayer implements Player {

    private final String name;
    private final String contentType;
    private final VideoControl videoControl;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private int loopCount = 1;

    DevicePlayer(String name, String contentType, VideoControl videoControl) {
        this.name = name;
        this.contentType = contentType;
        this.videoControl = videoControl;
    }

    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        prefetch();
        if (state == PREFETCHED) {
            state = STARTED;
            System.out.println(name + ": playing, loop count " + loopCount);
            update(PlayerListener.STARTED, new Long(0));
        }
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
            System.out.println(name + ": stopped");
            update(PlayerListener.STOPPED, new Long(0));
        }
    }

    public void deallocate() {
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        stop();
        if (state != CLOSED) {
            state = CLOSED;
            update(PlayerListener.CLOSED, null);
        }
    }

    /**
     * Ignores the requested time and always returns 0, whereas a JSR 135 Player seeks and returns
     * the time actually set.
     */
    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return 0;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Stores any count, whereas JSR 135 throws IllegalArgumentException for 0 and
     * IllegalStateException while the player is started.
     */
    public void setLoopCount(int count) {
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return videoControl == null ? new Control[0] : new Control[] {videoControl};
    }

    public Control getControl(String type) {
        return "VideoControl".equals(type) || VideoControl.class.getName().equals(type) ? videoControl : null;
    }

    private void update(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }
}
