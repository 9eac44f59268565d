package unnamed;

import javax.microedition.lcdui.Graphics;

/** A sprite sheet: tile sets, cells and timed frames, drawn at a position. */
public final class Level2 {
    SpriteFrame[] frames;
    int[] frameStarts;
    Cell2[] cells;
    TileSet[] tileSets;
    int pixelWidth;
    int currentFrame;
    int x;
    int y;
    int width;
    int height;
    int[] anchor = new int[2];
    boolean visible;
    boolean fixed;
    boolean animated;
    boolean targeted;
    boolean tinted;
    boolean colorEnabled = true;
    int color = 0xffffffff;
    int blendMode;

    static Level2 load(int id, String path) { return null; }
    final int offsetOf(int set, int frame) { return 0; }
    final int findFrame(int set, long time) { return -1; }
    final int cycleLength() { return 0; }
    final int frameWidth(int frame) { return 0; }
    final void setPosition(int x, int y) { this.x = x; this.y = y; }
    final int getX() { return x; }
    final int getY() { return y; }
    final void draw(Graphics g) { }
    final void setCenter(int cx, int cy) { anchor[0] = cx; anchor[1] = cy; }
    final void setColor(int argb) { color = argb; }
    final void setHitEffect(Level2 hit) { }
    final void update() { }
    final void paint(Graphics g) { }
}
