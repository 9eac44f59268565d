package unnamed;

import javax.microedition.lcdui.Image;

/** An image cut into tiles. */
public final class TileSet {
    TileInfo[] tiles;
    private Image image;

    final Image getImage() { return image; }
}
