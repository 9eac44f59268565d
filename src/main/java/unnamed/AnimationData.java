/*
 * Holds one object's starting state, a fixed table of byte sections and class-wide flags and
 * settings. Instance fields give an image file name, facing, map id, cell and per-axis speed, 110
 * switches, three counters and 73 zero-filled byte arrays that getSection hands out by numeric id.
 * getEffect builds a fresh EffectConfig for effect ids 1 to 9, which EffectSprite uses to cut its
 * image into frames and time each one.
 */
package unnamed;

public final class AnimationData {

    /**
     * Statics are one copy for the whole program, not per object: ready starts true, the other
     * flags start false, and primaryText and secondaryText stay null until something assigns them.
     */
    public static int defaultMode = 0;
    public static int maxScore = 99999;
    static boolean ready = true;
    public static boolean paused = false;
    static boolean loaded = false;
    static String primaryText;
    static String secondaryText;
    public static boolean unlocked = false;
    public static boolean bonus = false;

    /**
     * Each new object starts from these defaults. The cell and speed fields are bytes, so they
     * hold only -128 to 127, and a cast of a larger value wraps around.
     */
    public String imageName = "character01001.png";
    public byte facing = 1;
    public int mapId = 142;
    public byte cellY = 6;
    public byte cellX = 7;
    public byte speedX = 4;
    public byte speedY = 4;

    /**
     * All 110 switches start false; valid indices are 0 to 109, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean[] switches = new boolean[110];

    /**
     * Three counters starting at zero, indexed 0 to 2.
     */
    public int[] counters = new int[3];

    // Every id accepted by getSection(int).
    public short[] sectionIds = { 5, 46, 47, 48, 30, 145, 35, 60, 61, 62, 63, 138, 139, 64, 137, 66, 67, 143, 72, 73, 74, 77, 80, 81, 83, 147, 90, 91, 92, 141, 93, 94, 97, 98, 78, 84, 85, 86, 101, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114, 117, 118, 120, 121, 122, 125, 126, 127, 144, 146, 148, 152, 129, 130, 131, 154, 133, 134, 135, 136, 150, 155, 142, 149 };

    // ---------------------------------------------------------------------------
    // Section byte arrays: one per internal ID.

    private byte[] headBytes = new byte[15];
    /**
     * headBytes above answers id 5 and bodyBytes answers id 46; every other array is named after
     * the id that returns it. Lengths are fixed here, from 1 to 25 bytes, and every entry starts
     * at zero.
     */
    private byte[] bodyBytes = new byte[18];
    private byte[] section47 = new byte[14];
    private byte[] section48 = new byte[10];
    private byte[] section30 = new byte[11];
    private byte[] section145 = new byte[3];
    private byte[] section35 = new byte[5];
    private byte[] section60 = new byte[8];
    private byte[] section61 = new byte[6];
    private byte[] section62 = new byte[11];
    private byte[] section63 = new byte[8];
    private byte[] section138 = new byte[10];
    private byte[] section139 = new byte[10];
    private byte[] section64 = new byte[7];
    private byte[] section137 = new byte[10];
    private byte[] section66 = new byte[6];
    private byte[] section67 = new byte[7];
    private byte[] section143 = new byte[6];
    private byte[] section72 = new byte[4];
    private byte[] section73 = new byte[7];
    private byte[] section74 = new byte[8];
    private byte[] section77 = new byte[8];
    private byte[] section80 = new byte[10];
    private byte[] section81 = new byte[9];
    private byte[] section83 = new byte[13];

    private byte[] section147 = new byte[10];
    private byte[] section90 = new byte[4];
    private byte[] section91 = new byte[4];
    private byte[] section92 = new byte[8];
    private byte[] section141 = new byte[7];
    private byte[] section93 = new byte[5];
    private byte[] section94 = new byte[7];
    private byte[] section97 = new byte[8];
    private byte[] section98 = new byte[13];
    private byte[] section78 = new byte[7];
    private byte[] section84 = new byte[9];
    private byte[] section85 = new byte[18];
    private byte[] section86 = new byte[7];
    private byte[] section101 = new byte[7];
    private byte[] section103 = new byte[6];
    private byte[] section104 = new byte[11];
    private byte[] section105 = new byte[8];
    private byte[] section106 = new byte[7];
    private byte[] section107 = new byte[12];
    private byte[] section108 = new byte[13];
    private byte[] section109 = new byte[9];
    private byte[] section111 = new byte[5];
    private byte[] section112 = new byte[9];
    private byte[] section114 = new byte[5];
    private byte[] section117 = new byte[5];
    private byte[] section118 = new byte[3];
    private byte[] section120 = new byte[3];
    private byte[] section121 = new byte[3];
    private byte[] section122 = new byte[3];
    private byte[] section125 = new byte[19];
    private byte[] section126 = new byte[6];
    private byte[] section127 = new byte[25];
    private byte[] section144 = new byte[15];
    private byte[] section146 = new byte[17];
    private byte[] section148 = new byte[15];
    private byte[] section152 = new byte[6];
    private byte[] section129 = new byte[7];
    private byte[] section130 = new byte[9];
    private byte[] section131 = new byte[5];
    private byte[] section154 = new byte[8];
    private byte[] section133 = new byte[15];
    private byte[] section134 = new byte[7];
    private byte[] section135 = new byte[4];
    private byte[] section136 = new byte[6];
    private byte[] section150 = new byte[4];
    private byte[] section155 = new byte[6];
    /**
     * These two hold a single byte each, so only index 0 is valid.
     */
    private byte[] section142 = new byte[1];
    private byte[] section149 = new byte[1];

    /**
     * Unlike the instance defaults above, this is static, so a change is seen by every later
     * reader rather than by one object.
     */
    public static int startLevel = 76;

    // Program-wide settings that /text/set reads, and the plain-effects switch the battle reads.
    static boolean vibrationEnabled;
    static String languageCode;
    static String countryCode;
    static boolean simpleEffects;

    // ---------------------------------------------------------------------------
    // getSection — maps internal IDs (5, 30, 35, 46, 47, ...) to their byte
    // arrays; unknown IDs give null.
    // ---------------------------------------------------------------------------
    public final byte[] getSection(int id) {
        // Cases are sorted by id, while the fields follow sectionIds order. Both must cover the
        // same 73 ids.
        switch (id) {
            // The stored array itself is returned, not a copy, so a caller that writes into it
            // changes this object's section; getSection(46), for example, yields the 18-byte
            // bodyBytes, and later reads see those writes.
            case 5: return headBytes;
            case 30: return section30;
            case 35: return section35;
            case 46: return bodyBytes;
            case 47: return section47;
            case 48: return section48;
            case 60: return section60;
            case 61: return section61;
            case 62: return section62;
            case 63: return section63;
            case 64: return section64;
            case 66: return section66;
            case 67: return section67;
            case 72: return section72;
            case 73: return section73;
            case 74: return section74;
            case 77: return section77;
            case 78: return section78;
            case 80: return section80;
            case 81: return section81;
            case 83: return section83;
            case 84: return section84;
            case 85: return section85;
            case 86: return section86;
            case 90: return section90;
            case 91: return section91;
            case 92: return section92;
            case 93: return section93;
            case 94: return section94;
            case 97: return section97;
            case 98: return section98;
            case 101: return section101;
            case 103: return section103;
            case 104: return section104;
            case 105: return section105;
            case 106: return section106;
            case 107: return section107;
            case 108: return section108;
            case 109: return section109;
            case 111: return section111;
            case 112: return section112;
            case 114: return section114;
            case 117: return section117;
            case 118: return section118;
            case 120: return section120;
            case 121: return section121;
            case 122: return section122;
            case 125: return section125;
            case 126: return section126;
            case 127: return section127;
            case 129: return section129;
            case 130: return section130;
            case 131: return section131;
            case 133: return section133;
            case 134: return section134;
            case 135: return section135;
            case 136: return section136;
            case 137: return section137;
            case 138: return section138;
            case 139: return section139;
            case 141: return section141;
            case 142: return section142;
            case 143: return section143;
            case 144: return section144;
            case 145: return section145;
            case 146: return section146;
            case 147: return section147;
            case 148: return section148;
            case 149: return section149;
            case 150: return section150;
            case 152: return section152;
            case 154: return section154;
            case 155: return section155;
            // Any id not in the table, such as 0, 4 or a negative value, lands here, so callers
            // must check for null before indexing.
            default: return null;
        }
    }

    // ---------------------------------------------------------------------------
    // getEffect — returns EffectConfig for effect indices 1–9, otherwise null.
    // Each config specifies: image name, cell offsets, number of frames,
    // and the per-frame delays.
    // ---------------------------------------------------------------------------
    public static EffectConfig getEffect(int id) {
        // Each call builds a new EffectConfig and a new delay array, so a caller may keep or
        // change the result without touching other calls. In every case the frame count equals the
        // delay array's length, which EffectSprite.draw relies on when it reads one delay per
        // frame; effect 1, for example, plays 5 frames lasting 50 + 150 + 150 + 150 + 400 = 900
        // ms.
        switch (id) {
            case 1: return new EffectConfig("effect01001.png", 0, 2, 5, new int[] { 50, 150, 150, 150, 400 });
            case 2: return new EffectConfig("effect01002.png", 0, 2, 5, new int[] { 50, 150, 150, 150, 400 });
            case 3: return new EffectConfig("effect01003.png", 0, 2, 5, new int[] { 50, 150, 150, 150, 400 });
            // Effect 4 has six frames whose delays grow by 20 ms before a short last frame, 500 ms
            // in all.
            case 4: return new EffectConfig("effect01004.png", 0, 1, 6, new int[] { 50, 70, 90, 110, 130, 50 });
            case 5: return new EffectConfig("effect01005.png", 0, 1, 7, new int[] { 50, 50, 50, 110, 50, 140, 50 });
            // Effects 6 and 7 pass 1 as the first cell offset where the others pass 0.
            case 6: return new EffectConfig("effect01006.png", 1, 2, 4, new int[] { 50, 100, 100, 110 });
            case 7: return new EffectConfig("effect01007.png", 1, 2, 5, new int[] { 100, 100, 100, 100, 50 });
            // Effects 8 and 9 hold their second frame for 400 ms, so most of their 690 and 650 ms
            // run sits on that frame.
            case 8: return new EffectConfig("effect01008.png", 0, 1, 4, new int[] { 50, 400, 120, 120 });
            case 9: return new EffectConfig("effect01009.png", 0, 1, 4, new int[] { 50, 400, 100, 100 });
            // Ids outside 1 to 9 give null.
            default: return null;
        }
    }
}
