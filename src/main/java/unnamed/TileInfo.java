package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** A rectangle of a tile set image: four shorts. */
public final class TileInfo {
    int srcX;
    int srcY;
    int width;
    int height;

    TileInfo(DataInputStream stream) throws IOException {
        srcX = stream.readShort();
        srcY = stream.readShort();
        width = stream.readShort();
        height = stream.readShort();
    }
}
