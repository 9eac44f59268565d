package unnamed;

import current.ItemData;

/**
 * Runs a per-actor call for one actor: notifier says what to restore, bit 1 HP and bit 2 MP
 * (3 = both, as an inn does).
 */
public final class EventDispatcher {
    static void dispatch(int notifier, ItemData actor) {
        if ((notifier & 1) != 0)
            actor.setHp(actor.getMaxHp());
        if ((notifier & 2) != 0)
            actor.setMp(actor.getMaxMp());
    }
}
