package unnamed;

import javax.microedition.lcdui.Image;

/** An actor that chases the player. */
public final class Mover extends Actor {
    Mover(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
    }
}
