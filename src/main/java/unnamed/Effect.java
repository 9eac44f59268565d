package unnamed;

import javax.microedition.lcdui.Graphics;

/** Something an animation draws under its sprites until it is finished. */
public interface Effect {
    void draw(Graphics g);

    boolean isFinished();
}
