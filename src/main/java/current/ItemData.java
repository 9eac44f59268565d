/*
 * Holds one combatant's record: fixed data in public fields and mutable stats behind getters and
 * setters. ObjectList.load fills a fresh instance field by field from an actor resource, and
 * EffectUtil reads immuneStates and changes HP through getHp and setHp. Known skills live in two
 * forms that must be kept in step: the skills Vector of decimal id strings, and the five-slot
 * skillIds array that a save keeps. getSkillIds copies the Vector into the array, and
 * ObjectList.reset rebuilds the Vector from the array after a save is read back.
 */
package current;

import java.util.Vector;

/**
 * An actor or a monster: its stats, skills, names and battle fields. A monster's figure sheet is
 * its category; an actor's is figureId, with frameSets {down figure, battle figure}.
 */
public final class ItemData {

    public static final int DROP_COUNT = 3;
    /** Up to five skills are kept by a save (records 1-6). */
    static final int SKILL_SLOTS = 5;

    public int id;
    public String name;
    public int category;
    public int figureId;
    public int hitFigureId;
    public String portraitFile;
    public int attackEffectId;
    public int[] dropItems;
    public int[] dropRates;
    public int[] dropSwitches;
    /**
     * State ids that EffectUtil.isImmune checks before adding a state; null means the holder can
     * take every state.
     */
    public int[] immuneStates;
    /** Per level gained: max HP, max MP, strength, defense, agility, intelligence, hit, evasion, magic power. */
    public int[] growth = new int[9];
    /** Skills learnt on reaching a level: learnSkills[i] at learnLevels[i]. */
    public int[] learnLevels = new int[0];
    /**
     * ObjectList.load sizes this array and learnLevels from the same count, so an index always
     * pairs one level with one skill.
     */
    public int[] learnSkills = new int[0];

    /**
     * The setters store values as given, with no clamping. EffectUtil.applyTurnDamage keeps HP
     * within 0 to max HP, and ObjectList.reset caps HP and MP at their rebuilt maxima.
     */
    private int hp;
    private int mp;
    private int maxHp;
    private int maxMp;
    private int attack;
    private int defense;
    private int magicPower;
    private int magicDefense;
    private int speed;
    private int evasion;
    private int strength;
    private int wisdom;
    private int vitality;
    private int agility;
    private int luck;
    private int resist;
    private int poison;
    private int level;
    private int gold;
    private int exp;
    private int attackPower;
    private int guardPower;
    private int hitRate;
    private int intelligence;
    private int criticalRate;
    private int fleeRate;
    private int defaultSkill;
    private int skillPoints;
    private int maxLevel;
    private boolean inParty;
    /**
     * Filled either by getSkillIds or, when a save is read back, by setSkillId; the 0 entries are
     * skipped when reset turns the array back into the skills Vector.
     */
    int[] skillIds = new int[SKILL_SLOTS];
    /**
     * Item ids by slot; isOwned scans all six entries, so the slot holding an item does not
     * matter.
     */
    private int[] equipment = new int[6];
    /**
     * ObjectList.load replaces this default with a list of whatever length the resource gives.
     */
    int[] frameSets = new int[2];
    /**
     * Skill ids are stored as strings, so getSkillIds must parse them back; a non-numeric entry
     * would throw NumberFormatException there.
     */
    private Vector skills = new Vector();
    private Vector skillWeights = new Vector();
    /**
     * setNameList swaps in the caller's Vector itself, so later changes to that Vector show
     * through getNames.
     */
    private Vector names = new Vector();

    public final int getHp() {
        return hp;
    }

    public final void setHp(int value) {
        hp = value;
    }

    public final int getMp() {
        return mp;
    }

    public final void setMp(int value) {
        mp = value;
    }

    public final int getMaxHp() {
        return maxHp;
    }

    public final void setMaxHp(int value) {
        maxHp = value;
    }

    public final int getMaxMp() {
        return maxMp;
    }

    public final void setMaxMp(int value) {
        maxMp = value;
    }

    public final int getAttack() {
        return attack;
    }

    public final void setAttack(int value) {
        attack = value;
    }

    public final int getDefense() {
        return defense;
    }

    public final void setDefense(int value) {
        defense = value;
    }

    public final int getMagicPower() {
        return magicPower;
    }

    public final void setMagicPower(int value) {
        magicPower = value;
    }

    public final int getMagicDefense() {
        return magicDefense;
    }

    public final void setMagicDefense(int value) {
        magicDefense = value;
    }

    public final int getSpeed() {
        return speed;
    }

    public final void setSpeed(int value) {
        speed = value;
    }


    public final int getEvasion() {
        return evasion;
    }

    public final void setEvasion(int value) {
        evasion = value;
    }


    public final int getStrength() {
        return strength;
    }

    public final void setStrength(int value) {
        strength = value;
    }


    public final int getWisdom() {
        return wisdom;
    }

    public final void setWisdom(int value) {
        wisdom = value;
    }

    public final int getVitality() {
        return vitality;
    }

    public final void setVitality(int value) {
        vitality = value;
    }

    public final int getAgility() {
        return agility;
    }

    public final void setAgility(int value) {
        agility = value;
    }

    public final int getLuck() {
        return luck;
    }

    public final void setLuck(int value) {
        luck = value;
    }

    public final int getResist() {
        return resist;
    }

    public final void setResist(int value) {
        resist = value;
    }

    public final int getPoison() {
        return poison;
    }

    public final void setPoison(int value) {
        poison = value;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int value) {
        level = value;
    }

    public final int getGold() {
        return gold;
    }

    public final void setGold(int value) {
        gold = value;
    }

    public final int getExp() {
        return exp;
    }

    public final void setExp(int value) {
        exp = value;
    }

    public final int getAttackPower() {
        return attackPower;
    }

    public final void setAttackPower(int value) {
        attackPower = value;
    }

    public final int getGuardPower() {
        return guardPower;
    }

    public final void setGuardPower(int value) {
        guardPower = value;
    }

    public final int getHitRate() {
        return hitRate;
    }

    public final void setHitRate(int value) {
        hitRate = value;
    }

    public final int getIntelligence() {
        return intelligence;
    }

    public final void setIntelligence(int value) {
        intelligence = value;
    }

    public final int getCriticalRate() {
        return criticalRate;
    }

    public final void setCriticalRate(int value) {
        criticalRate = value;
    }

    public final int getFleeRate() {
        return fleeRate;
    }

    public final void setFleeRate(int value) {
        fleeRate = value;
    }

    public final int getDefaultSkill() {
        return defaultSkill;
    }

    public final void setDefaultSkill(int value) {
        defaultSkill = value;
    }

    public final int getSkillPoints() {
        return skillPoints;
    }

    final void setSkillPoints(int value) {
        skillPoints = value;
    }

    public final int getMaxLevel() {
        return maxLevel;
    }

    final void setMaxLevel(int value) {
        maxLevel = value;
    }

    /** The known skills as ids, 0 for an empty slot (the form a save keeps). */
    public final int[] getSkillIds() {
        // Slots past the end of the skills list are zeroed, so no ids are left over from an
        // earlier call; skills past the fifth are dropped. For example, skills "3" and "7" give
        // {3, 7, 0, 0, 0}.
        for (int i = 0; i < SKILL_SLOTS; i++) {
            skillIds[i] = i < skills.size() ? Integer.parseInt((String) skills.elementAt(i)) : 0;
        }
        // This returns the shared field rather than a copy, so writes by the caller reach the next
        // ObjectList.reset.
        return skillIds;
    }

    /**
     * The index must be 0 to 4, or the array access throws. The skills Vector only reflects the
     * new id after ObjectList.reset.
     */
    public final void setSkillId(int index, int skillId) {
        skillIds[index] = skillId;
    }

    public final int[] getEquipment() {
        return equipment;
    }

    public final void setEquipment(int slot, int itemId) {
        equipment[slot] = itemId;
    }

    public final int[] getFrameSets() {
        return frameSets;
    }

    public final Vector getSkills() {
        return skills;
    }

    public final Vector getSkillWeights() {
        return skillWeights;
    }

    public final Vector getNames() {
        return names;
    }

    public final void setNameList(Vector names) {
        this.names = names;
    }

    public final boolean isInParty() {
        return inParty;
    }

    public final void setInParty(boolean value) {
        inParty = value;
    }

    /** True when the actor has the gear itemId equipped. */
    public final boolean isOwned(int itemId) {
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] == itemId) {
                return true;
            }
        }
        return false;
    }

    /** Total experience needed to reach level: 0, 20, 60, 120, 200... */
    public static int expFor(int level) {
        // ObjectList.reset sets experience to this value, the amount needed for the current level.
        // For level 10 that is 10 * 9 * 10 = 900, and both level 1 and level 0 give 0.
        return 10 * (level - 1) * level;
    }
}
