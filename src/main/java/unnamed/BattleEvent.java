package unnamed;

import java.util.Vector;

/** A troop event: its trigger and its commands. */
public final class BattleEvent {
    boolean active;
    Vector commands = new Vector();

    final boolean isTriggered() { return false; }

    static boolean hasPending(Vector events) { return false; }
}
