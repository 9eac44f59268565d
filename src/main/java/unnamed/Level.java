package unnamed;

import java.util.Vector;

/** One map: its cells and its events. */
public final class Level {
    Vector objects = new Vector();
    byte[][] cells;
}
