package unnamed;

import java.io.DataInputStream;

/** An animation layer: a sheet played over the sprites. */
public final class Layer2 {
    Level2 sheet;

    Layer2(DataInputStream stream) { }
}
