package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One frame of an animation: its layer and what it hides. Stream order: byte layer index
 * (one-based, 0 for none), boolean hideSprites, boolean hideOverlays.
 */
public final class Cell {
    boolean hasLayer;
    int layerIndex;
    boolean hideSprites;
    boolean hideOverlays;

    Cell(DataInputStream stream) throws IOException {
        layerIndex = stream.readByte();
        hasLayer = layerIndex > 0;
        hideSprites = stream.readBoolean();
        hideOverlays = stream.readBoolean();
    }
}
