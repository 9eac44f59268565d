package current;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The actors of the game, loaded as ItemData from /text/actor&lt;id&gt;.
 *
 * Stream order: name, figureId, hitFigureId, portraitFile, attackEffectId, defaultSkill, inParty,
 * level, maxLevel, exp, maxHp, maxMp, hp, mp, strength, defense, intelligence, agility, hitRate,
 * evasion, criticalRate, attackPower, guardPower, magicPower, magicDefense, speed, wisdom,
 * vitality, luck, resist, poison, gold, skillPoints (ints but the strings and inParty), then
 * byte-counted int lists: frame sets, skills, equipment, growth, and (level, skill) pairs.
 */
public final class ObjectList {

    public Vector entries = new Vector();
    public Vector removedItems = new Vector();

    public final void add(int id) {
        ItemData actor = load(id);
        if (actor != null) {
            entries.addElement(actor);
        }
    }

    /**
     * Runs after a save is read back. Records 1-6 keep level, stats and skill ids but not max HP,
     * max MP or experience, so these are rebuilt from the level, and the skill list from the ids.
     */
    public final void reset() {
        for (int i = 0; i < entries.size(); i++) {
            ItemData actor = (ItemData) entries.elementAt(i);
            ItemData shipped = load(actor.id);
            if (shipped == null) {
                continue;
            }
            int gained = actor.getLevel() - shipped.getLevel();
            actor.setMaxHp(shipped.getMaxHp() + gained * shipped.growth[0]);
            actor.setMaxMp(shipped.getMaxMp() + gained * shipped.growth[1]);
            actor.setHp(Math.min(actor.getHp(), actor.getMaxHp()));
            actor.setMp(Math.min(actor.getMp(), actor.getMaxMp()));
            actor.setExp(ItemData.expFor(actor.getLevel()));
            Vector skills = actor.getSkills();
            skills.removeAllElements();
            for (int j = 0; j < actor.skillIds.length; j++) {
                if (actor.skillIds[j] != 0) {
                    skills.addElement(String.valueOf(actor.skillIds[j]));
                }
            }
        }
    }

    public final ItemData find(int id) {
        for (int i = 0; i < entries.size(); i++) {
            ItemData actor = (ItemData) entries.elementAt(i);
            if (actor.id == id) {
                return actor;
            }
        }
        return null;
    }

    private static ItemData load(int id) {
        InputStream in = ObjectList.class.getResourceAsStream(new StringBuffer().append("/text/actor").append(id).toString());
        if (in == null) {
            return null;
        }
        ItemData a = new ItemData();
        a.id = id;
        DataInputStream s = new DataInputStream(in);
        try {
            a.name = s.readUTF();
            a.figureId = s.readInt();
            a.hitFigureId = s.readInt();
            a.portraitFile = s.readUTF();
            a.attackEffectId = s.readInt();
            a.setDefaultSkill(s.readInt());
            a.setInParty(s.readBoolean());
            a.setLevel(s.readInt());
            a.setMaxLevel(s.readInt());
            a.setExp(s.readInt());
            a.setMaxHp(s.readInt());
            a.setMaxMp(s.readInt());
            a.setHp(s.readInt());
            a.setMp(s.readInt());
            a.setStrength(s.readInt());
            a.setDefense(s.readInt());
            a.setIntelligence(s.readInt());
            a.setAgility(s.readInt());
            a.setHitRate(s.readInt());
            a.setEvasion(s.readInt());
            a.setCriticalRate(s.readInt());
            a.setAttackPower(s.readInt());
            a.setGuardPower(s.readInt());
            a.setMagicPower(s.readInt());
            a.setMagicDefense(s.readInt());
            a.setSpeed(s.readInt());
            a.setWisdom(s.readInt());
            a.setVitality(s.readInt());
            a.setLuck(s.readInt());
            a.setResist(s.readInt());
            a.setPoison(s.readInt());
            a.setGold(s.readInt());
            a.setSkillPoints(s.readInt());
            a.frameSets = readInts(s);
            int[] skills = readInts(s);
            for (int i = 0; i < skills.length; i++) {
                a.getSkills().addElement(String.valueOf(skills[i]));
            }
            int[] gear = readInts(s);
            for (int i = 0; i < gear.length; i++) {
                a.setEquipment(i, gear[i]);
            }
            a.growth = readInts(s);
            int count = s.readByte();
            a.learnLevels = new int[count];
            a.learnSkills = new int[count];
            for (int i = 0; i < count; i++) {
                a.learnLevels[i] = s.readInt();
                a.learnSkills[i] = s.readInt();
            }
            s.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return a;
    }

    static int[] readInts(DataInputStream s) throws java.io.IOException {
        int[] values = new int[s.readByte()];
        for (int i = 0; i < values.length; i++) {
            values[i] = s.readInt();
        }
        return values;
    }
}
