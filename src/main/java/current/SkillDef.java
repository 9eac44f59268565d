package current;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A skill, read by id from /text/skill. power above 0 harms the target, below 0 heals it. The
 * states are added or removed with their rates in percent.
 */
public final class SkillDef {
    public int id;
    public String name;
    public String description;
    public int icon;
    public int mpCost;
    public int power;
    public int targetType;
    public int effectId;
    public boolean hasHitColor;
    public int hitColor;
    public int hitBlend;
    public int[] addStates;
    public byte[] addRates;
    public int[] removeStates;
    public byte[] removeRates;

    private static Hashtable table;

    /** An unknown id gives a skill with no name and no effect. */
    public SkillDef(int id) {
        this.id = id;
        SkillDef s = (SkillDef) table().get(new Integer(id));
        if (s == null) {
            name = "";
            description = "";
            return;
        }
        name = s.name;
        description = s.description;
        icon = s.icon;
        mpCost = s.mpCost;
        power = s.power;
        targetType = s.targetType;
        effectId = s.effectId;
        hasHitColor = s.hasHitColor;
        hitColor = s.hitColor;
        hitBlend = s.hitBlend;
        addStates = s.addStates;
        addRates = s.addRates;
        removeStates = s.removeStates;
        removeRates = s.removeRates;
    }

    /**
     * Stream order: a short count, then per skill id, name, description, icon, mpCost, power,
     * targetType, effectId, hasHitColor, hitColor, hitBlend and the added and removed states as
     * in ItemDef.
     */
    private static Hashtable table() {
        if (table == null) {
            table = new Hashtable();
            InputStream in = SkillDef.class.getResourceAsStream("/text/skill");
            if (in != null) {
                DataInputStream s = new DataInputStream(in);
                try {
                    int count = s.readShort();
                    for (int i = 0; i < count; i++) {
                        SkillDef d = new SkillDef();
                        d.id = s.readInt();
                        d.name = s.readUTF();
                        d.description = s.readUTF();
                        d.icon = s.readInt();
                        d.mpCost = s.readInt();
                        d.power = s.readInt();
                        d.targetType = s.readInt();
                        d.effectId = s.readInt();
                        d.hasHitColor = s.readBoolean();
                        d.hitColor = s.readInt();
                        d.hitBlend = s.readInt();
                        d.addStates = new int[s.readByte()];
                        d.addRates = ItemDef.readRates(s, d.addStates);
                        d.removeStates = new int[s.readByte()];
                        d.removeRates = ItemDef.readRates(s, d.removeStates);
                        table.put(new Integer(d.id), d);
                    }
                    s.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return table;
    }

    private SkillDef() {
    }
}
