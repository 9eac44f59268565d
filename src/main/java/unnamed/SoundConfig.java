package unnamed;

/** The music settings: on or off (first read from /text/set) and a volume of 0 to 5 steps. */
public final class SoundConfig {
    static boolean musicOn = true;
    static int volumeStep = 3;

    /** The VolumeControl level, 0 to 100. */
    static int volume() {
        return volumeStep * 20;
    }

    /** One step louder (1) or quieter (-1), within 0 to 5. */
    static void changeVolume(int step) {
        volumeStep = Math.min(Math.max(volumeStep + step, 0), 5);
    }

    /** The music (0) or volume (1) label with its setting after it, as the settings menus show it. */
    static String settingLine(int item) {
        char[] digits = GameText.fullwidthDigits();
        StringBuffer line = new StringBuffer(item == 0 ? GameText.musicLabel() : GameText.volumeLabel()).append(digits[10]);
        if (item == 0)
            return line.append(musicOn ? GameText.yes() : GameText.no()).toString();
        return line.append(digits[volumeStep]).toString();
    }
}
