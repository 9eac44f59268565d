package unnamed;

import current.ItemData;

/**
 * Runs a per-actor call for one actor: restoreBits says what to restore, bit 1 HP and bit 2 MP
 * (3 = both, as an inn does).
 */
public final class EventDispatcher {
    static void dispatch(int restoreBits, ItemData actor) {
        if ((restoreBits & 1) != 0)
            actor.setHp(actor.getMaxHp());
        if ((restoreBits & 2) != 0)
            actor.setMp(actor.getMaxMp());
    }
}
