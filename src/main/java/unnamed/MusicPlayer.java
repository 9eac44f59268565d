package unnamed;

/** Plays the game's music. */
public final class MusicPlayer {
    static String savedName;

    static void play(String folder, String name, int loops) {
    }

    static void stop(boolean keepName, int fade) {
    }
}
