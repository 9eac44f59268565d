package unnamed;

import current.ItemData;
import current.RPGMIDlet;

public final class EntityMatcher extends Screen {
    private int entityId;
    private int notifier;
    public EntityMatcher(int entityId, int notifier) {
        this.entityId = entityId;
        this.notifier = notifier;
        kind = 47;
    }
    /**
     * Dispatches once per entry whose id equals entityId, so duplicate ids each fire and no match
     * fires nothing.
     */
    final void notifyMatching() {
        for (int i = 0, n = RPGMIDlet.app.objectList.entries.size(); i < n; i++) {
            ItemData item = (ItemData) RPGMIDlet.app.objectList.entries.elementAt(i);
            if (item.id == entityId)
                EventDispatcher.dispatch(notifier, item);
        }
    }
}
