package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A character on the map that moves cell by cell. Its sheet is 3 columns by 4 rows of frames:
 * rows face south, north, west, east, so moveType 0, 3, 6, 9 is the first frame of a facing and
 * the next two are the steps. x and y are cells; the sprite stands centred on its cell, feet on
 * the cell's bottom edge.
 */
public class Actor extends Sprite {
    static Random random = new Random();

    /** Cell size in pixels (EffectSprite places effects on 20-pixel cells too). */
    static final int CELL = 20;
    /** Value an actor that blocks puts in the cell it stands on. */
    static final byte OCCUPIED = 2;

    Level level;
    int x;
    int y;
    byte moveType;
    boolean inCommand;
    /** Pause in ms after each move-route command. */
    int frameDelay = 100;
    boolean slidingNorth;
    boolean slidingSouth;
    boolean slidingWest;
    boolean slidingEast;

    /** Pixels per frame, across and down. */
    int speedX = 4;
    int speedY = 4;
    /** Whether the actor takes up its cell, so that others cannot walk into it. */
    boolean blocks = true;
    String imageName;
    private int stepCount;

    Actor(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
    }

    /** The sheet /images/name. */
    static Image sheet(String name) {
        return TitleCanvas.loadImage(new StringBuffer("/images/").append(name).toString());
    }

    // Each check turns the actor that way (not while inCommand: a route's step forward or back
    // keeps its facing); when the next cell is free (or inverted: the actor goes through
    // anything) it takes that cell and starts sliding there.
    final boolean canMoveNorth(boolean inverted) {
        if (startMove(0, -1, 3, inverted))
            slidingNorth = true;
        return slidingNorth;
    }

    final boolean canMoveSouth(boolean inverted) {
        if (startMove(0, 1, 0, inverted))
            slidingSouth = true;
        return slidingSouth;
    }

    final boolean canMoveWest(boolean inverted) {
        if (startMove(-1, 0, 6, inverted))
            slidingWest = true;
        return slidingWest;
    }

    final boolean canMoveEast(boolean inverted) {
        if (startMove(1, 0, 9, inverted))
            slidingEast = true;
        return slidingEast;
    }

    private boolean startMove(int dx, int dy, int facing, boolean inverted) {
        if (!inCommand)
            face(facing);
        int tx = x + dx;
        int ty = y + dy;
        if (ty < 0 || tx < 0 || ty >= level.cells.length || tx >= level.cells[0].length)
            return false;
        if (!inverted && level.cells[ty][tx] != 0)
            return false;
        leave();
        x = tx;
        y = ty;
        occupy();
        return true;
    }

    // One frame of a slide; the slide ends on the cell's place.
    final void stepNorth() {
        slidingNorth = step(0, -speedY);
    }

    final void stepSouth() {
        slidingSouth = step(0, speedY);
    }

    final void stepWest() {
        slidingWest = step(-speedX, 0);
    }

    final void stepEast() {
        slidingEast = step(speedX, 0);
    }

    private boolean step(int dx, int dy) {
        int left = placeX() - getX() + placeY() - getY();
        if (Math.abs(left) <= Math.abs(dx + dy)) {
            super.setPosition(placeX(), placeY());
            setFrame(moveType);
            return false;
        }
        move(dx, dy);
        setFrame(moveType + 1 + (++stepCount >> 1) % 2);
        return true;
    }

    final void faceNorth() {
        face(3);
    }

    final void faceSouth() {
        face(0);
    }

    final void faceWest() {
        face(6);
    }

    final void faceEast() {
        face(9);
    }

    final void face(int facing) {
        moveType = (byte) facing;
        setFrame(facing);
    }

    /** Puts the actor on cell x, y at once; for the player the saved place follows. */
    final void moveTo(int x, int y, boolean isPlayer) {
        leave();
        setPosition(x, y);
        if (isPlayer)
            Game.instance.storePlace();
    }

    final void setSpeed(int speed) {
        speedX = speed;
        speedY = speed;
    }

    /** Shows sheet character01NNN.png, NNN being spriteId. */
    final void setSprite(int spriteId) {
        String name = String.valueOf(1000 + spriteId);
        name = new StringBuffer("character01").append(name.substring(1)).append(".png").toString();
        Image image = sheet(name);
        if (image == null)
            return;
        imageName = name;
        setImage(image, image.getWidth() / 3, image.getHeight() / 4);
        face(moveType);
        super.setPosition(placeX(), placeY());
    }

    /** Cell coordinates: stands the actor on cell x, y and takes the cell if it blocks. */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        occupy();
        super.setPosition(placeX(), placeY());
    }

    final void occupy() {
        if (level != null && blocks && level.cells[y][x] == 0)
            level.cells[y][x] = OCCUPIED;
    }

    final void leave() {
        if (level != null && blocks && level.cells[y][x] == OCCUPIED)
            level.cells[y][x] = 0;
    }

    private int placeX() {
        return x * CELL + (CELL - getWidth()) / 2;
    }

    private int placeY() {
        return y * CELL + CELL - getHeight();
    }
}
