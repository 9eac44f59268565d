package current;

import java.util.Vector;

import unnamed.Combatant;

/** A battle state, and the rules that add, tick and apply states. */
public final class EffectUtil {
    public int iconFrame;

    public static boolean hasState(Vector states, int id) {
        return false;
    }

    public static void changeStates(Combatant c, int[] remove, byte[] removeRates, int[] add, byte[] addRates) {
    }

    public static int applyTurnDamage(Combatant c) {
        return 0;
    }

    public static void tickStates(Vector states, int rounds) {
    }
}
