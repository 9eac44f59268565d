package unnamed;

import current.ItemData;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

/** One fighter in a battle: an ItemData with its figure, portrait, states and chosen action. */
public final class Combatant {
    public ItemData data;
    public Level2 figure;
    Sprite portrait;
    public Vector states;
    int actionType;
    int actionId;
    int target;
    boolean turnDone;

    public final int getX() { return 0; }
    public final int getY() { return 0; }
    final void setX(int x) { }
    final void setY(int y) { }
    final int getHeight() { return 0; }
    final void setSide(int side) { }
    public final int getSide() { return 0; }
    final void setFrameSet(int set) { }
    final void refresh() { }
    final void update() { }
    public final int getMaxHp() { return 0; }
    public final int getMaxMp() { return 0; }
    final int getSpeed() { return 0; }
    public final int getStatus() { return 0; }
    final boolean isMovable() { return true; }
    final void setMovable(boolean movable) { }
    final void setState(byte state) { }
}
