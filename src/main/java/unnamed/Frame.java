package unnamed;

import javax.microedition.lcdui.Image;

/** The actor that shows an event on the map. */
public final class Frame extends Actor {
    Class selfClass;

    Frame(Level level) {
        super(Image.createImage(1, 1), 1, 1);
        this.level = level;
    }

    final void init(byte id, byte flags) {
    }
}
