package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/** The title's settings menu. */
public final class Config {
    private Sprite cursor;
    private TitleCanvas canvas;
    private Graphics graphics;

    Config(Sprite cursor, TitleCanvas canvas, Graphics graphics) {
        this.cursor = cursor;
        this.canvas = canvas;
        this.graphics = graphics;
    }

    final void open() {
    }
}
