package unnamed;

import current.ItemData;
import current.RPGMIDlet;

public final class EntityMatcher extends Screen {
    private int actorId;
    private int restoreBits;
    public EntityMatcher(int actorId, int restoreBits) {
        this.actorId = actorId;
        this.restoreBits = restoreBits;
        kind = 47;
    }
    /**
     * Dispatches once per entry whose id equals actorId, so duplicate ids each fire and no match
     * fires nothing.
     */
    final void notifyMatching() {
        for (int i = 0, n = RPGMIDlet.app.objectList.entries.size(); i < n; i++) {
            ItemData item = (ItemData) RPGMIDlet.app.objectList.entries.elementAt(i);
            if (item.id == actorId)
                EventDispatcher.dispatch(restoreBits, item);
        }
    }
}
