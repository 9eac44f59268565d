package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Plays the game's music: one MIDI track at a time, from the jar. */
public final class MusicPlayer {
    /** Name of the track last asked for; a save keeps it so that a loaded game resumes it. */
    static String savedName;
    private static Player player;

    /**
     * Stops any track and starts folder + name, looping loops times (-1 without end). Nothing plays
     * while music is off, and a missing file is skipped.
     */
    static void play(String folder, String name, int loops) {
        savedName = name;
        if (!SoundConfig.musicOn)
            return;
        stop(false, 0);
        try {
            InputStream in = MusicPlayer.class.getResourceAsStream(new StringBuffer().append(folder).append(name).toString());
            if (in != null) {
                player = Manager.createPlayer(in, "audio/midi");
                player.prefetch();
                player.setLoopCount(loops);
                VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
                if (control != null)
                    control.setLevel(SoundConfig.volume());
                player.start();
            }
        } catch (Exception ex) {
            System.err.println(new StringBuffer().append("music error ").append(name).toString());
            ex.printStackTrace();
        }
    }

    /** Starts savedName again after a setting changed or a screen stopped it; with music off, stops. */
    static void resume() {
        if (SoundConfig.musicOn && savedName != null)
            play("/sound/", savedName, -1);
        else
            stop(false, 0);
    }

    /**
     * Stops and closes the playing track; savedName stays, so a later play can resume it. Every
     * caller passes false and 0: the flag is not used, and delay waits that many ms afterwards.
     */
    static void stop(boolean flag, int delay) {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            player.close();
            player = null;
        }
        if (delay > 0)
            TitleCanvas.sleep(delay);
    }
}
