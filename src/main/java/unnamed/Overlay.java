package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image drawn centred at a sprite's anchor from its start time until done: each square frame
 * of the image shows for FRAME_TIME ms.
 */
public final class Overlay {
    static final int FRAME_TIME = 80;

    private Animation animation;
    private int startTime;
    private Image2 image;
    private int[] anchor;
    private int size;
    private int endTime;

    Overlay(Animation animation, int startTime, Image2 image, int[] anchor) {
        this.animation = animation;
        this.startTime = startTime;
        this.image = image;
        this.anchor = anchor;
        size = image.image.getHeight();
        endTime = startTime + image.image.getWidth() / size * FRAME_TIME;
    }

    final void draw(Graphics g) {
        long time = animation.elapsed;
        if (time < startTime || time >= endTime) {
            return;
        }
        int frame = (int) (time - startTime) / FRAME_TIME;
        g.drawRegion(image.image, frame * size, 0, size, size, Sprite.TRANS_NONE,
                anchor[0], anchor[1], Graphics.HCENTER | Graphics.VCENTER);
    }

    final boolean isDone() {
        return animation.elapsed >= endTime;
    }
}
