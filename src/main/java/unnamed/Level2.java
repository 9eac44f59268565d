package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet: tile sets, cells and timed frames, drawn at a position. In battle it is also a
 * fighter's figure, playing its own loop.
 *
 * Stream order: short width, short height (the frame box), a byte tile set count with its tile
 * sets, a short cell count with its cells, a short frame count and per frame a SpriteFrame
 * record followed by its duration in ms as a short.
 */
public final class Level2 {
    SpriteFrame[] frames;
    // End time of each frame (the last one is the cycle length).
    int[] frameEnds;
    Cell2[] cells;
    TileSet[] tileSets;
    int pixelWidth;
    int currentFrame;
    int x;
    int y;
    int width;
    int height;
    int[] anchor = new int[2];
    // Battle flags: "shows the hit" during an effect, "acts" in an effect, "on the field".
    boolean showHit;
    boolean acting;
    boolean visible = true;
    boolean targeted;
    boolean tinted;
    boolean colorEnabled = true;
    int color = 0xffffffff;
    // 0 multiplies the frame by color, 1 adds color's rgb; both scale by color's alpha.
    int blendMode;

    private int[] durations;
    private int time;
    private Level2 hit;

    static Level2 load(int id, String path) {
        InputStream in = Level2.class.getResourceAsStream(new StringBuffer().append(path).append(id).toString());
        if (in == null) {
            System.out.println(new StringBuffer().append("sprite error ").append(id).toString());
            return null;
        }
        Level2 sheet = new Level2();
        DataInputStream stream = new DataInputStream(in);
        try {
            sheet.width = stream.readShort();
            sheet.height = stream.readShort();
            sheet.pixelWidth = sheet.width;
            sheet.tileSets = new TileSet[stream.readByte()];
            for (int i = 0; i < sheet.tileSets.length; i++) {
                sheet.tileSets[i] = new TileSet(stream);
            }
            sheet.cells = new Cell2[stream.readShort()];
            for (int i = 0; i < sheet.cells.length; i++) {
                sheet.cells[i] = new Cell2(stream);
            }
            int count = stream.readShort();
            sheet.frames = new SpriteFrame[count];
            sheet.durations = new int[count];
            sheet.frameEnds = new int[count];
            int end = 0;
            for (int i = 0; i < count; i++) {
                sheet.frames[i] = new SpriteFrame(stream);
                sheet.durations[i] = stream.readShort();
                end += sheet.durations[i];
                sheet.frameEnds[i] = end;
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sheet;
    }

    /** Start time of a frame. A sheet has one frame sequence, so set is always 0. */
    final int offsetOf(int set, int frame) {
        return frame == 0 ? 0 : frameEnds[frame - 1];
    }

    /** The frame shown at time, or -1 past the last frame. */
    final int findFrame(int set, long time) {
        for (int i = 0; i < frameEnds.length; i++) {
            if (time < frameEnds[i]) {
                return i;
            }
        }
        return -1;
    }

    final int cycleLength() {
        return frameEnds.length == 0 ? 0 : frameEnds[frameEnds.length - 1];
    }

    final int frameDuration(int frame) {
        return durations[frame];
    }

    final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    final int getX() {
        return x;
    }

    final int getY() {
        return y;
    }

    /** Draws the current frame (or the hit figure set for this effect) at x, y. */
    final void draw(Graphics g) {
        if (hit != null) {
            hit.currentFrame = currentFrame % hit.frames.length;
            hit.setPosition(x, y);
            hit.draw(g);
            return;
        }
        for (int i = 0; i < tileSets.length; i++) {
            tileSets[i].setTint(tinted && colorEnabled, color, blendMode);
        }
        SpriteFrame frame = frames[currentFrame];
        frame.drawFrame(g, this, x, y, frame.mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
    }

    final void setCenter(int cx, int cy) {
        anchor[0] = cx;
        anchor[1] = cy;
    }

    final void setColor(int argb) {
        color = argb;
    }

    /** Shows hit in place of this figure until the next paint (that is, during one effect). */
    final void setHitEffect(Level2 hit) {
        this.hit = hit;
    }

    /** Advances the loop by one battle frame. */
    final void update() {
        int length = cycleLength();
        if (length > 0) {
            time = (time + 33) % length;
            currentFrame = findFrame(0, time);
        }
    }

    final void paint(Graphics g) {
        hit = null;
        if (visible) {
            draw(g);
        }
    }
}
