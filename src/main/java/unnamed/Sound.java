/*
 * Wraps a realized media Player as a cached Resource, with start, stop, loop control and release.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class Sound extends Resource {

    private Player player = null;

    public Sound(String resource, Player player, int type) {
        super(resource, 3);
        this.player = player;
    }

    public void play() {
        try {
            player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public void setLooping(boolean looping) {
        // A loop count of -1 repeats indefinitely, and 1 plays once.
        if (looping)
            player.setLoopCount(-1);
        else
            player.setLoopCount(1);
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // Closing frees the player, so this Sound cannot play after release.
        player.close();
    }

}
