/*
 * Draws a loading bar in eleven passes: each pass clears the screen, outlines a 100 by 6 box
 * centred across it, fills i * 10 - 1 pixels, flushes and waits 50 ms. The middle pass also calls
 * GameText.getColorPalette.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** The short loading screen shown before the title: a bar that fills while the text tables load. */
public final class Preloader {
    private TitleCanvas canvas;
    private Graphics graphics;

    Preloader(TitleCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
    }

    final void preload() {
        int x = (TitleCanvas.screenWidth - 100) / 2;
        int y = TitleCanvas.screenHeight / 2;
        for (int i = 0; i <= 10; i++) {
            if (i == 5)
                GameText.getColorPalette();
            TitleCanvas.fillScreen(graphics, 0);
            TitleCanvas.clearBottomBar(graphics);
            graphics.setColor(TitleCanvas.borderColor);
            graphics.drawRect(x, y, 100, 6);
            graphics.setColor(TitleCanvas.highlightColor);
            // At i 0 the width is -1, so nothing fills. At i 10 it is 99, which fills the box
            // inside its 1 px border.
            graphics.fillRect(x + 1, y + 1, i * 10 - 1, 5);
            canvas.flushGraphics();
            TitleCanvas.sleep(50);
        }
    }
}
