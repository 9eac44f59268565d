package unnamed;

import current.ItemData;

/** Runs a per-actor call for one actor. */
public final class EventDispatcher {
    static void dispatch(int notifier, ItemData actor) {
    }
}
