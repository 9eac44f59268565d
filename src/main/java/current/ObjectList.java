package current;

import java.util.Vector;

/** The actors of the game, loaded as ItemData. */
public final class ObjectList {

    public Vector entries = new Vector();
    public Vector removedItems = new Vector();

    public final void add(int id) {
    }

    public final void reset() {
    }

    public final ItemData find(int id) {
        return null;
    }
}
