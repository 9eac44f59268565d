package unnamed;

/** The music settings: on or off (first read from /text/set) and a volume of 0 to 5 steps. */
public final class SoundConfig {
    static boolean musicOn = true;
    static int volumeStep = 3;

    /** The VolumeControl level, 0 to 100. */
    static int volume() {
        return volumeStep * 20;
    }
}
