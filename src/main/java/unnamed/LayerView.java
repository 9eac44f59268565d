package unnamed;

import javax.microedition.lcdui.Graphics;

/** A layer sheet played at its offset over the sprites. */
public final class LayerView {
    LayerView(Animation animation, int startTime, Layer2 layer, Level2[] sprites) { }

    final void draw(Graphics g) { }
}
