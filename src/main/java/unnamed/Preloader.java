package unnamed;

import javax.microedition.lcdui.Graphics;

/** The short loading screen before the title. */
public final class Preloader {
    private TitleCanvas canvas;
    private Graphics graphics;

    Preloader(TitleCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
    }

    final void preload() {
    }
}
