package current;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import unnamed.BattleScene;
import unnamed.Combatant;

/**
 * A battle state, and the rules that add, tick and apply states. State 1 keeps its holder from
 * moving. damage is taken at each of the holder's turn ends, in percent of max HP; the rates scale
 * max HP, max MP and speed in percent. A state lasts turns rounds, counting the one it came in
 * (0: the whole battle).
 */
public final class EffectUtil {
    public int id;
    public int iconFrame;
    public int turns;
    public int damage;
    public int hpRate = 100;
    public int mpRate = 100;
    public int speedRate = 100;
    /** The round the state came in. */
    int since;

    private static Hashtable table;
    private static final Random random = new Random();

    public static boolean hasState(Vector states, int id) {
        return find(states, id) != null;
    }

    /**
     * Removes and then adds states, each on its own roll against its rate (a rate list shorter
     * than its ids uses its first rate). A state the holder is immune to, or any state on a dead
     * holder, is not added; one already held starts its turns again.
     */
    public static void changeStates(Combatant c, int[] remove, byte[] removeRates, int[] add, byte[] addRates) {
        if (remove != null) {
            for (int i = 0; i < remove.length; i++) {
                EffectUtil state = find(c.states, remove[i]);
                if (state != null && roll(removeRates, i)) {
                    c.states.removeElement(state);
                }
            }
        }
        if (add == null || c.getStatus() == 2) {
            return;
        }
        for (int i = 0; i < add.length; i++) {
            if (isImmune(c.data, add[i]) || !roll(addRates, i)) {
                continue;
            }
            EffectUtil state = find(c.states, add[i]);
            if (state == null) {
                state = create(add[i]);
                if (state == null) {
                    continue;
                }
                c.states.addElement(state);
            }
            state.since = BattleScene.instance != null ? BattleScene.instance.rounds : 0;
        }
    }

    public static boolean isImmune(ItemData data, int stateId) {
        if (data.immuneStates != null) {
            for (int i = 0; i < data.immuneStates.length; i++) {
                if (data.immuneStates[i] == stateId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Takes the turn-end damage of the holder's states from its HP and returns it (0 for none). */
    public static int applyTurnDamage(Combatant c) {
        int total = 0;
        for (int i = 0; i < c.states.size(); i++) {
            EffectUtil state = (EffectUtil) c.states.elementAt(i);
            if (state.damage != 0) {
                int amount = c.getMaxHp() * state.damage / 100;
                total += amount == 0 ? (state.damage > 0 ? 1 : -1) : amount;
            }
        }
        if (total != 0) {
            c.data.setHp(Math.max(0, Math.min(c.data.getHp() - total, c.getMaxHp())));
        }
        return total;
    }

    /** Drops the states whose turns have run out by this round. */
    public static void tickStates(Vector states, int rounds) {
        for (int i = states.size() - 1; i >= 0; i--) {
            EffectUtil state = (EffectUtil) states.elementAt(i);
            if (state.turns > 0 && rounds - state.since + 1 >= state.turns) {
                states.removeElementAt(i);
            }
        }
    }

    private static EffectUtil find(Vector states, int id) {
        if (states != null) {
            for (int i = 0; i < states.size(); i++) {
                EffectUtil state = (EffectUtil) states.elementAt(i);
                if (state.id == id) {
                    return state;
                }
            }
        }
        return null;
    }

    private static boolean roll(byte[] rates, int i) {
        int rate = rates == null || rates.length == 0 ? 100 : rates[i < rates.length ? i : 0];
        return (random.nextInt() >>> 16) % 100 + 1 <= rate;
    }

    /**
     * A new state from /text/state: a short count, then per state id, iconFrame, turns, damage,
     * hpRate, mpRate, speedRate (ints).
     */
    private static EffectUtil create(int id) {
        if (table == null) {
            table = new Hashtable();
            InputStream in = EffectUtil.class.getResourceAsStream("/text/state");
            if (in != null) {
                DataInputStream s = new DataInputStream(in);
                try {
                    int count = s.readShort();
                    for (int i = 0; i < count; i++) {
                        int[] values = new int[7];
                        for (int k = 0; k < values.length; k++) {
                            values[k] = s.readInt();
                        }
                        table.put(new Integer(values[0]), values);
                    }
                    s.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        int[] values = (int[]) table.get(new Integer(id));
        if (values == null) {
            return null;
        }
        EffectUtil state = new EffectUtil();
        state.id = id;
        state.iconFrame = values[1];
        state.turns = values[2];
        state.damage = values[3];
        state.hpRate = values[4];
        state.mpRate = values[5];
        state.speedRate = values[6];
        return state;
    }
}
