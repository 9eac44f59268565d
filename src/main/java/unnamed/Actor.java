package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A character on the map that moves cell by cell. */
public class Actor extends Sprite {
    static Random random = new Random();

    Level level;
    int x;
    int y;
    byte moveType;
    boolean inCommand;
    int frameDelay;
    boolean slidingNorth;
    boolean slidingSouth;
    boolean slidingWest;
    boolean slidingEast;

    Actor(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
    }

    final boolean canMoveNorth(boolean inverted) { return false; }
    final boolean canMoveSouth(boolean inverted) { return false; }
    final boolean canMoveWest(boolean inverted) { return false; }
    final boolean canMoveEast(boolean inverted) { return false; }
    final void stepNorth() { }
    final void stepSouth() { }
    final void stepWest() { }
    final void stepEast() { }
    final void faceNorth() { }
    final void faceSouth() { }
    final void faceWest() { }
    final void faceEast() { }
    final void moveTo(int x, int y, boolean isPlayer) { }
    final void setSpeed(int speed) { }
    final void setSprite(int spriteId) { }
}
