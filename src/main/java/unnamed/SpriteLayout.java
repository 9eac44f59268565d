/*
 * Holds fixed pixel coordinates, sizes and counts for screen layouts, with no behaviour beyond
 * building them. Most point lists are flat x, y pairs shifted by TitleCanvas offsets read once at
 * construction, and the constructor fills the remaining lists and sizes and centres a dialog box
 * on the current screen.
 */
package unnamed;

import java.util.Random;

public class SpriteLayout {

    long spawnInterval = 33;
    // random number generator seeded by system time
    Random random = new Random(System.currentTimeMillis());
    int spacing = 64;

    // shared pixel base offsets
    int offsetX = TitleCanvas.offsetX;
    /**
     * Both offsets must stay declared above every initializer that uses them, since Java rejects
     * such forward references; they are copied once, so a later change to the TitleCanvas offsets
     * does not move an existing layout.
     */
    int offsetY = TitleCanvas.offsetY;

    // coordinate lists below are x, y pairs shifted by the shared offsets
    int[] leftBoxPoints = { 37 + offsetX, 78 + offsetY, 69 + offsetX, 87 + offsetY };
    int[] rightBoxPoints = { 73 + offsetX, 75 + offsetY, 96 + offsetX, 77 + offsetY };
    int shiftX = -6;
    int shiftY = 52;
    /**
     * Twelve pairs, 24 ints; pair k sits at indices 2k and 2k+1.
     */
    int[] menuPoints = { 6 + offsetX, 23 + offsetY, 56 + offsetX, 23 + offsetY, 56 + offsetX, 27 + offsetY,
            85 + offsetX, 33 + offsetY, 121 + offsetX, 33 + offsetY, 57 + offsetX, 41 + offsetY, 85 + offsetX,
            46 + offsetY, 121 + offsetX, 46 + offsetY, 57 + offsetX, 54 + offsetY, 155 + offsetX, 27 + offsetY,
            160 + offsetX, 40 + offsetY, 160 + offsetX, 54 + offsetY };
    int[] directions = { -1, 0, 1 };
    int[] bottomBoxPoints = { 115 + offsetX, 178 + offsetY, 166 + offsetX, 183 + offsetY };
    int[] linePoints = { 42 + offsetX, 72 + offsetY, 106 + offsetX, 72 + offsetY };
    /**
     * Two segments of x1, y1, x2, y2, both at y 72, each 8 pixels long.
     */
    int[][] markerLines = { { 44 + offsetX, 72 + offsetY, 52 + offsetX, 72 + offsetY },
            { 108 + offsetX, 72 + offsetY, 116 + offsetX, 72 + offsetY } };
    int[] iconPoints = { 9 + offsetX, 83 + offsetY, 25 + offsetX, 81 + offsetY, 80 + offsetX, 73 + offsetY,
            80 + offsetX, 71 + offsetY, 80 + offsetX, 184 + offsetY, 80 + offsetX, 186 + offsetY };
    int rowWidth = 82;
    int rowHeight = 18;
    /**
     * Thirteen pairs; the eight with x 55 step down 13 pixels, from y 78 to y 169.
     */
    int[] listPoints = { 7 + offsetX, 75 + offsetY, 55 + offsetX, 78 + offsetY, 55 + offsetX, 91 + offsetY,
            55 + offsetX, 104 + offsetY, 55 + offsetX, 117 + offsetY, 55 + offsetX, 130 + offsetY, 55 + offsetX,
            143 + offsetY, 55 + offsetX, 156 + offsetY, 55 + offsetX, 169 + offsetY, 69 + offsetX, 75 + offsetY,
            121 + offsetX, 75 + offsetY, 116 + offsetX, 78 + offsetY, 168 + offsetX, 78 + offsetY };
    /**
     * Eight pairs, shifted like the rest.
     */
    int[] cornerPoints = { 10 + offsetX, 70 + offsetY, 11 + offsetX, 73 + offsetY, 26 + offsetX, 72 + offsetY,
            1 + offsetX, 74 + offsetY, 6 + offsetX, 182 + offsetY, 157 + offsetX, 167 + offsetY, 159 + offsetX,
            87 + offsetY, 159 + offsetX, 167 + offsetY };
    int itemWidth = 75;
    int itemHeight = 18;
    int itemGap = 5;
    // x, y, size triples
    int[] sizedPoints = { 70 + offsetX, 91 + offsetY, 18, 86 + offsetX, 90 + offsetY, 18 };
    int titleX = 4 + offsetX;
    int titleY = 22 + offsetY;
    int subtitleX = 42 + offsetX;
    int subtitleY = 25 + offsetY;
    int minValue = 0;
    int padding = 4;
    int lineHeight = 20;
    int cellWidth = 27;
    int cellHeight = 27;
    int headerX = 10 + offsetX;
    int headerY = 4 + offsetY;
    int centerX = 60 + offsetX;
    int centerY = 94 + offsetY;
    int labelX = 4 + offsetX;
    int labelY = 85 + offsetY;
    int[] valuePoints = { 4 + offsetX, 82 + offsetY, 21 + offsetX, 85 + offsetY, 35 + offsetX, 84 + offsetY };
    int valueHeight = 18;
    int footerX = 6 + offsetX;
    int footerY = 175 + offsetY;
    /**
     * The constructor sets the counts, colour, point lists and sizes below; labels, captions,
     * titles and hints are never assigned here, so they stay null.
     */
    int columnCount;
    int rowCount;
    int shadeColor;
    String[] labels;
    String[] captions;
    String[] titles;
    String[] hints;
    int[] primaryPoints;
    int[] secondaryPoints;
    int[] narrowPoints;
    int[] widePoints;
    int[] scrollPoints;
    int panelWidth;
    int panelHeight;
    int dialogWidth;
    int dialogHeight;
    int dialogX;
    int dialogY;

    public SpriteLayout() {
        int[] pair = { 11, 12 };
        columnCount = 2;
        rowCount = 5;
        shadeColor = -2007556337;
        // primaryPoints and secondaryPoints each hold eleven pairs.
        primaryPoints = new int[] { 41 + offsetX, 51 + offsetY, 115 + offsetX, 51 + offsetY, 100 + offsetX,
                54 + offsetY, 4 + offsetX, 52 + offsetY, 4 + offsetX, 40 + offsetY, 24 + offsetX, 60 + offsetY,
                88 + offsetX, 60 + offsetY, 88 + offsetX, 20 + offsetY, 83 + offsetX, 46 + offsetY, 83 + offsetX,
                176 + offsetY, 121 + offsetX, 76 + offsetY };
        secondaryPoints = new int[] { 30 + offsetX, 40 + offsetY, 104 + offsetX, 40 + offsetY, 4 + offsetX,
                42 + offsetY, 4 + offsetX, 41 + offsetY, 4 + offsetX, 40 + offsetY, 24 + offsetX, 48 + offsetY,
                88 + offsetX, 48 + offsetY, 88 + offsetX, 50 + offsetY, 83 + offsetX, 35 + offsetY, 83 + offsetX,
                155 + offsetY, 104 + offsetX, 65 + offsetY };
        // narrowPoints and widePoints match except for the second and third x values, which sit 2
        // pixels further right in widePoints.
        narrowPoints = new int[] { 4 + offsetX, 35 + offsetY, 26 + offsetX, 38 + offsetY, 41 + offsetX, 37 + offsetY,
                160 + offsetX, 38 + offsetY, 6 + offsetX, 36 + offsetY };
        widePoints = new int[] { 4 + offsetX, 35 + offsetY, 28 + offsetX, 38 + offsetY, 43 + offsetX, 37 + offsetY,
                160 + offsetX, 38 + offsetY, 6 + offsetX, 36 + offsetY };
        scrollPoints = new int[] { 115 + offsetX, 85 + offsetY, 115 + offsetX, 148 + offsetY };
        panelWidth = 176;
        panelHeight = 208;
        dialogWidth = 176;
        dialogHeight = 48;
        // centres the dialog on the screen
        dialogX = (TitleCanvas.screenWidth - dialogWidth) / 2;
        dialogY = (TitleCanvas.screenHeight - dialogHeight) / 2;
    }

}
