package current;

import java.io.DataInputStream;

/**
 * An item or a piece of gear. usage 0 and 1 are listed in battle. hpAmount and mpAmount are
 * restored to the target (a negative amount harms it); the states are added or removed with their
 * rates in percent.
 */
public final class ItemDef {
    public int id;
    public String name;
    public String description;
    public int icon;
    public int usage;
    public int targetType;
    public int hpAmount;
    public int mpAmount;
    public int[] excludedActors;
    public int[] addStates;
    public byte[] addRates;
    public int[] removeStates;
    public byte[] removeRates;

    /**
     * Stream order: id, name, description, icon, usage, targetType, hpAmount, mpAmount, a
     * byte-counted list of excluded actor ids, then the added and the removed states, each a byte
     * count of {int state, byte rate}.
     */
    static ItemDef read(DataInputStream s) throws java.io.IOException {
        ItemDef item = new ItemDef();
        item.id = s.readInt();
        item.name = s.readUTF();
        item.description = s.readUTF();
        item.icon = s.readInt();
        item.usage = s.readInt();
        item.targetType = s.readInt();
        item.hpAmount = s.readInt();
        item.mpAmount = s.readInt();
        item.excludedActors = ObjectList.readInts(s);
        if (item.excludedActors.length == 0) {
            item.excludedActors = null;
        }
        item.addStates = new int[s.readByte()];
        item.addRates = readRates(s, item.addStates);
        item.removeStates = new int[s.readByte()];
        item.removeRates = readRates(s, item.removeStates);
        return item;
    }

    /** Reads {state, rate} pairs into ids and returns the rates. */
    static byte[] readRates(DataInputStream s, int[] ids) throws java.io.IOException {
        byte[] rates = new byte[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = s.readInt();
            rates[i] = s.readByte();
        }
        return rates;
    }
}
