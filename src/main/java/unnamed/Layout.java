/*
 * Shared screen-coordinate tables and a time-seeded Random, all constant fields; values that use
 * TitleCanvas are fixed when the interface is initialised.
 */
package unnamed;

import java.util.Random;

public interface Layout {
    int baseOffset = TitleCanvas.offsetY;

    Random random = new Random(System.currentTimeMillis());

    int[] portraitPos = {19 * 2 + 17, 200, 146, 200};

    int[] gaugeNumberPos = {32, 240, 32, 247, 151, 240, 151, 247};
    int[] gaugePos = {75, 236, 75, 253, 150, 236, 150, 253};
    int[] menuSelectPos = {96, 219, 102, 207, 115, 202, 128, 207, 134, 219};
    int[] menuIconPos = {113, 220};
    int[] rects = {0, 40, 144, 112, 0, 152, 144, 32};
    /**
     * The last pair comes from rects: x = rects[4] = 0, y = rects[5] + 6 = 158.
     */
    int[] textPos = {0, 0, TitleCanvas.screenWidth / 2, 5, 36, 6 + 1, 200, 8,
            rects[4], rects[5] + 6};
    int[] stateIconPos = {18 * 2 + 4, 222, 40 * 4 + 20, 222};

    static int[] buildCoords() {
        int[] bars = {18, 8, 1, 0, -3};
        int[] panel = {16, 163 + baseOffset, 2, 164 + baseOffset, 15, 163 + baseOffset, 26 + 128 + 6, 208 - 23 + baseOffset, 49 + 34 + 4, 167 + 1 + baseOffset};
        int[] rule = {82, 162 + baseOffset, 82, 187 + baseOffset};
        // Returns a fresh array with the same values as portraitPos, {55, 200, 146, 200}.
        return new int[]{19 * 2 + 17, 200, 146, 200};
    }

}
