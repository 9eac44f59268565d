package unnamed;

import javax.microedition.lcdui.Graphics;

/** An image drawn at a sprite's anchor from its start time until done. */
public final class Overlay {
    Overlay(Animation animation, int startTime, Image2 image, int[] anchor) { }

    final void draw(Graphics g) { }

    final boolean isDone() { return true; }
}
