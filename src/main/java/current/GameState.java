package current;

import java.util.Vector;

/** Gold and the carried items as {id, count} pairs. */
public final class GameState {

    public int gold;
    public Vector items = new Vector();
    public Vector secondPairs = new Vector();

    public final void addItem(int id, int count) {
    }

    public final void removeItem(int id, int count) {
    }

    public final ItemDef getItem(int id) {
        return null;
    }

    public final ItemDef getGear(int id) {
        return null;
    }

    public final void addGold(int amount) {
    }
}
