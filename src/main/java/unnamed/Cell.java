package unnamed;

import java.io.DataInputStream;

/** One frame of an animation: its layer and what it hides. */
public final class Cell {
    boolean hasLayer;
    int layerIndex;
    boolean hideSprites;
    boolean hideOverlays;

    Cell(DataInputStream stream) { }
}
