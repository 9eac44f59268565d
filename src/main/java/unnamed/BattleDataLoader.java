package unnamed;

import java.util.Vector;

/** Reads troops and their events. */
public final class BattleDataLoader {
    final Vector loadTroop(int groupId) { return null; }
    final Vector loadEvents(int groupId) { return new Vector(); }
}
