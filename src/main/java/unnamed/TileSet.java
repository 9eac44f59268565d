package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/** An image cut into tiles. Stream order: UTF image path, short tile count, the tiles. */
public final class TileSet {
    TileInfo[] tiles;
    private Image image;
    // The image as drawn: image itself, or its tinted copy.
    private Image shown;
    private int tintColor;
    private int tintBlend;

    TileSet(DataInputStream stream) throws IOException {
        image = TitleCanvas.loadImage(stream.readUTF());
        shown = image;
        tiles = new TileInfo[stream.readShort()];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = new TileInfo(stream);
        }
    }

    final Image getImage() {
        return shown;
    }

    /**
     * Draws from a copy of the image with every pixel's alpha scaled by argb's alpha and its rgb
     * multiplied by argb's rgb (blend 0) or raised by it (blend 1); tint false draws the image.
     */
    final void setTint(boolean tint, int argb, int blend) {
        if (!tint) {
            shown = image;
            return;
        }
        if (shown != image && argb == tintColor && blend == tintBlend) {
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        int alpha = argb >>> 24;
        for (int i = 0; i < rgb.length; i++) {
            int p = rgb[i];
            int a = (p >>> 24) * alpha / 255;
            int c = 0;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int v = (p >> shift) & 0xff;
                int t = (argb >> shift) & 0xff;
                v = blend == 1 ? Math.min(255, v + t) : v * t / 255;
                c |= v << shift;
            }
            rgb[i] = (a << 24) | c;
        }
        shown = Image.createRGBImage(rgb, w, h, true);
        tintColor = argb;
        tintBlend = blend;
    }
}
