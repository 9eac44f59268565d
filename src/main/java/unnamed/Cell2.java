package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One cell of a sheet: a tile of a tile set and its orientation (a Sprite transform).
 * Stream order: byte tile set, short tile, byte orientation.
 */
public final class Cell2 {
    int tileSetIndex;
    int tileIndex;
    int orientation;

    Cell2(DataInputStream stream) throws IOException {
        tileSetIndex = stream.readByte();
        tileIndex = stream.readShort();
        orientation = stream.readByte();
    }
}
