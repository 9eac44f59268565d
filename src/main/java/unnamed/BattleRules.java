package unnamed;

/** Works out and applies hits, damage and escapes. */
public final class BattleRules {
    static boolean immune;

    final void compute(Combatant actor, Combatant target) { }
    final void apply(Combatant actor, Combatant target) { }
    final boolean isHit() { return false; }
    final boolean isCritical() { return false; }
    final int getDamage() { return 0; }

    static boolean tryEscape(Combatant[] party, Combatant[] enemies) { return false; }

    static void checkLevelUp(current.ItemData actor, java.util.Vector messages) { }
}
