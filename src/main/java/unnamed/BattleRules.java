package unnamed;

import current.EffectUtil;
import current.ItemData;
import current.ItemDef;
import current.RPGMIDlet;
import current.SkillDef;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Works out and applies hits, damage and escapes. A damage below 0 is healing. compute keeps each
 * target's result, so apply gives a target the number that was shown over it.
 */
public final class BattleRules {
    /** Set by apply: the target is immune to a state the action adds. */
    static boolean immune;

    private boolean hit;
    private boolean critical;
    private int damage;
    /** Per target: {hit, critical, HP lost, MP lost}. */
    private Hashtable results = new Hashtable();

    /**
     * The actor's action on target. A default attack (action 0) does its skill's power plus
     * strength and attack power, less half the target's defense and guard power; it may miss
     * (hit rate against evasion) or be critical (double). A skill adds intelligence and magic power
     * to its power, less half the target's intelligence; a negative power heals by its size plus
     * half the intelligence. An item gives its HP or MP amount. Damage varies by up to 10% and is
     * at least 1.
     */
    final void compute(Combatant actor, Combatant target) {
        ItemData a = actor.data;
        ItemData t = target.data;
        int hpLoss = 0;
        int mpLoss = 0;
        hit = true;
        critical = false;
        if (actor.actionType == 2) {
            ItemDef item = RPGMIDlet.app.gameState.getItem(actor.actionId);
            hpLoss = -item.hpAmount;
            mpLoss = -item.mpAmount;
        } else {
            SkillDef skill = new SkillDef(actor.actionId);
            if (skill.power < 0) {
                hpLoss = skill.power - a.getIntelligence() / 2;
            } else if (skill.power > 0) {
                if (actor.actionType == 0) {
                    hpLoss = skill.power + a.getStrength() + a.getAttackPower()
                            - (t.getDefense() + t.getGuardPower()) / 2;
                    hit = roll(100) <= a.getHitRate() - t.getEvasion();
                    critical = roll(100) <= a.getCriticalRate();
                } else {
                    hpLoss = skill.power + a.getIntelligence() + a.getMagicPower() - t.getIntelligence() / 2;
                }
                hpLoss = Math.max(1, hpLoss + hpLoss * (roll(21) - 11) / 100);
                if (critical) {
                    hpLoss *= 2;
                }
            }
        }
        damage = hpLoss != 0 ? hpLoss : mpLoss;
        results.put(target, new int[]{hit ? 1 : 0, critical ? 1 : 0, hpLoss, mpLoss});
    }

    /** Gives target its computed HP and MP change and the states the action adds or removes. */
    final void apply(Combatant actor, Combatant target) {
        int[] result = (int[]) results.get(target);
        if (result == null) {
            compute(actor, target);
            result = (int[]) results.get(target);
        }
        ItemData t = target.data;
        t.setHp(Math.max(0, Math.min(t.getHp() - result[2], target.getMaxHp())));
        t.setMp(Math.max(0, Math.min(t.getMp() - result[3], target.getMaxMp())));
        int[] add;
        byte[] addRates;
        int[] remove;
        byte[] removeRates;
        if (actor.actionType == 2) {
            ItemDef item = RPGMIDlet.app.gameState.getItem(actor.actionId);
            add = item.addStates;
            addRates = item.addRates;
            remove = item.removeStates;
            removeRates = item.removeRates;
        } else {
            SkillDef skill = new SkillDef(actor.actionId);
            add = skill.addStates;
            addRates = skill.addRates;
            remove = skill.removeStates;
            removeRates = skill.removeRates;
        }
        immune = false;
        for (int i = 0; add != null && i < add.length; i++) {
            immune |= EffectUtil.isImmune(t, add[i]);
        }
        if (t.getHp() > 0) {
            EffectUtil.changeStates(target, remove, removeRates, add, addRates);
        }
    }

    final boolean isHit() {
        return hit;
    }

    final boolean isCritical() {
        return critical;
    }

    final int getDamage() {
        return damage;
    }

    /**
     * Succeeds on a roll of 1-100 at or below 50 plus the living party's average speed less the
     * living enemies' average speed, kept within 10..90.
     */
    static boolean tryEscape(Combatant[] party, Combatant[] enemies) {
        int chance = 50 + averageSpeed(party) - averageSpeed(enemies);
        chance = Math.max(10, Math.min(chance, 90));
        return roll(100) <= chance;
    }

    private static int averageSpeed(Combatant[] side) {
        int total = 0;
        int count = 0;
        for (int i = 0; i < side.length; i++) {
            if (side[i].getStatus() != 2 && side[i].figure != null && side[i].figure.visible) {
                total += side[i].getSpeed();
                count++;
            }
        }
        return count == 0 ? 0 : total / count;
    }

    /**
     * Raises the actor one level at a time while its experience reaches the next level (up to its
     * max level): its growth is added to the stats and the skills of that level are learnt. Each
     * level adds a message for the level, one per raised stat and one per skill learnt; the
     * battle's levelUpIndex is set to the first level message of the battle.
     */
    static void checkLevelUp(ItemData actor, Vector messages) {
        while (actor.getLevel() < actor.getMaxLevel()
                && actor.getExp() >= ItemData.expFor(actor.getLevel() + 1)) {
            actor.setLevel(actor.getLevel() + 1);
            if (BattleScene.instance != null && BattleScene.instance.levelUpIndex == 0) {
                BattleScene.instance.levelUpIndex = messages.size();
            }
            messages.addElement(new StringBuffer().append(actor.name).append(GameText.levelUpLabel())
                    .append(" Lv").append(actor.getLevel()).toString());
            int[] g = actor.growth;
            actor.setMaxHp(actor.getMaxHp() + g[0]);
            actor.setMaxMp(actor.getMaxMp() + g[1]);
            actor.setStrength(actor.getStrength() + g[2]);
            actor.setDefense(actor.getDefense() + g[3]);
            actor.setAgility(actor.getAgility() + g[4]);
            actor.setIntelligence(actor.getIntelligence() + g[5]);
            actor.setHitRate(actor.getHitRate() + g[6]);
            actor.setEvasion(actor.getEvasion() + g[7]);
            actor.setMagicPower(actor.getMagicPower() + g[8]);
            String[] labels = GameText.statBonusLabels();
            for (int i = 0; i < labels.length; i++) {
                if (g[i] != 0) {
                    messages.addElement(new StringBuffer().append(labels[i]).append(g[i]).toString());
                }
            }
            for (int i = 0; i < actor.learnLevels.length; i++) {
                String skill = String.valueOf(actor.learnSkills[i]);
                if (actor.learnLevels[i] == actor.getLevel() && !actor.getSkills().contains(skill)) {
                    actor.getSkills().addElement(skill);
                    messages.addElement(new StringBuffer().append(GameText.learnedLabel())
                            .append(new SkillDef(actor.learnSkills[i]).name).toString());
                }
            }
        }
    }

    /** 1..n */
    private static int roll(int n) {
        return (Layout.random.nextInt() >>> 16) % n + 1;
    }
}
