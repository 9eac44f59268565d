/*
 * Draws a layer sheet's timed frames over battle sprites: draw takes the animation's elapsed time
 * minus startTime, picks that frame, and stamps it on each sprite flagged showHit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A layer sheet played once from its start time, centred on every sprite that shows the hit
 * (showHit).
 */
public final class LayerView {
    private Animation animation;
    private int startTime;
    private Level2 sheet;
    private Level2[] sprites;

    LayerView(Animation animation, int startTime, Layer2 layer, Level2[] sprites) {
        this.animation = animation;
        this.startTime = startTime;
        this.sheet = layer.sheet;
        this.sprites = sprites;
    }

    final void draw(Graphics g) {
        int frame = sheet.findFrame(0, animation.elapsed - startTime);
        // Before startTime the time is negative, which findFrame can map to frame 0 rather than
        // -1; for example startTime 500 and elapsed 400 give -100.
        if (animation.elapsed < startTime || frame == -1) {
            return;
        }
        sheet.currentFrame = frame;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].showHit) {
                // Centres the box on the anchor: anchor (100, 80) with a 32 by 24 sheet draws at
                // (84, 68).
                sheet.setPosition(sprites[i].anchor[0] - sheet.width / 2, sprites[i].anchor[1] - sheet.height / 2);
                sheet.draw(g);
            }
        }
    }
}
