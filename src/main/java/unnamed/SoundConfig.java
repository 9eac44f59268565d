package unnamed;

/** The music settings. */
public final class SoundConfig {
    static boolean musicOn = true;

    static int volume() {
        return 100;
    }
}
