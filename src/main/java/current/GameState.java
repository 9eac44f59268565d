package current;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/** Gold and the carried items as {id, count} pairs; items (11xx) and gear (12xx) are looked up here. */
public final class GameState {

    public int gold = 100;
    public Vector items = new Vector();
    public Vector secondPairs = new Vector();

    private static Hashtable itemTable;
    private static Hashtable gearTable;

    /** A new game's purse. */
    public GameState() {
        addItem(1101, 3);
        addItem(1102, 1);
        addItem(1103, 1);
        addItem(1104, 2);
        addItem(1105, 1);
        addItem(1106, 2);
        addItem(1107, 1);
    }

    /** Adds count of id, up to 99 of one kind. */
    public final void addItem(int id, int count) {
        int[] entry = find(id);
        if (entry == null) {
            items.addElement(new int[]{id, Math.min(count, 99)});
        } else {
            entry[1] = Math.min(entry[1] + count, 99);
        }
    }

    /** Takes away count of id; a kind that runs out leaves the list. */
    public final void removeItem(int id, int count) {
        int[] entry = find(id);
        if (entry != null) {
            entry[1] -= count;
            if (entry[1] <= 0) {
                items.removeElement(entry);
            }
        }
    }

    /** Any carried id: gear (usage 3) shares the list with the items. */
    public final ItemDef getItem(int id) {
        if (itemTable == null) {
            itemTable = readTable("/text/item");
        }
        ItemDef item = (ItemDef) itemTable.get(new Integer(id));
        return item != null ? item : getGear(id);
    }

    public final ItemDef getGear(int id) {
        if (gearTable == null) {
            gearTable = readTable("/text/gear");
        }
        return (ItemDef) gearTable.get(new Integer(id));
    }

    /** Gold never goes below 0. */
    public final void addGold(int amount) {
        gold = Math.max(gold + amount, 0);
    }

    private int[] find(int id) {
        for (int i = 0; i < items.size(); i++) {
            int[] entry = (int[]) items.elementAt(i);
            if (entry[0] == id) {
                return entry;
            }
        }
        return null;
    }

    /** A short count of ItemDef records. */
    private static Hashtable readTable(String path) {
        Hashtable table = new Hashtable();
        InputStream in = GameState.class.getResourceAsStream(path);
        if (in != null) {
            DataInputStream s = new DataInputStream(in);
            try {
                int count = s.readShort();
                for (int i = 0; i < count; i++) {
                    ItemDef item = ItemDef.read(s);
                    table.put(new Integer(item.id), item);
                }
                s.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return table;
    }
}
