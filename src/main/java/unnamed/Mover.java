package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An actor other than the player: the one a move route can send toward the player or away from
 * it (EventRunner commands 5 and 6). Every event's Frame is one.
 */
public class Mover extends Actor {
    Mover(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
    }
}
