/*
 * Plays one audio resource through a Mobile Media API player that is built and realized in the
 * constructor. Each play call rewinds the player, records whether to loop, and starts a new
 * thread. That thread's run stops the player, sets an endless loop count when looping, and starts
 * it again. The looping field carries the choice from play to run. Media and I/O failures are
 * swallowed, and a null player turns every method into a no-op.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer extends Thread {
    /**
     * Null when creation failed, so every method checks it first.
     */
    public Player player;
    public boolean looping = false;
    Thread worker;

    static boolean enabled = true;

    public SoundPlayer(String filename, int type) {
        player = createPlayer(filename, type);
    }

    public void prefetch() {
        if (player == null) {
            return;
        }
        try {
            player.prefetch();
        } catch (MediaException e) {}
    }

    // type 1 loads the resource as MIDI, anything else as WAV
    private Player createPlayer(String filename, int type) {
        Player p = null;
        try {
            InputStream is = getClass().getResourceAsStream(filename);
            if (type == 1) {
                p = Manager.createPlayer(is, "audio/midi");
            } else {
                p = Manager.createPlayer(is, "audio/x-wav");
            }
            p.realize();
        } catch (MediaException e) {
        } catch (IOException e) {}
        return p;
    }

    protected void startPlayback(boolean looping) {
        if (player == null) {
            return;
        }
        try {
            // The loop count can't be set while the player is started.
            player.stop();
            if (looping) {
                // A count of -1 repeats the media without end.
                player.setLoopCount(-1);
            }
            player.start();
        } catch (MediaException e) {
        }
    }

    public void run() {
        startPlayback(looping);
    }
    public void play(boolean looping) {
        if (player == null) {
            return;
        }
        try {
            // Rewinds so each play starts at the beginning, and any exception here is ignored.
            player.setMediaTime(0L);
        } catch (Exception e) {}

        if (this.looping && !looping) {
            // After a looping play, a play once sets the loop count back to one.
            stopPlayback();
            player.setLoopCount(1);
        }

        this.looping = looping;

        // The thread runs this object's run method, which passes the looping value stored just
        // above to startPlayback.
        worker = new Thread(this);
        worker.start();
    }

    public void stopPlayback() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (MediaException e) {}
    }

    public void release() {
        if (player == null) {
            return;
        }
        try {
            // Errors are ignored, and the field keeps its reference, so later calls still reach
            // the player.
            player.deallocate();
        } catch (Exception e) {}
    }
}
