package unnamed;

import java.util.Vector;

/**
 * One page of an event: its SpawnRule and its command list. SpawnRule's fields as the map data
 * uses them: switchIndex = switch the page needs on (-1 none), trigger (0 FIRE while facing it,
 * 1 touch, 2 automatic), layer (0 below the player, 1 beside it and blocking, 2 above), sheetId,
 * hidden = not drawn, repeat = false for a page that runs once (then the event's bit in the
 * map's save section is set), enabled = false for a page left out.
 */
public final class KillableEntity {
    ObjectGroup group;
    int index;
    SpawnRule rule;
    Vector commands;

    KillableEntity(ObjectGroup group, SpawnRule rule, Vector commands) {
        this.group = group;
        this.index = group.pages.size();
        this.rule = rule;
        this.commands = commands;
    }

    /**
     * True when this page can be the event's active page (and then it is made so). done: the
     * event's run-once bit is set.
     */
    final boolean update(boolean done) {
        if (!rule.enabled || (done && !rule.repeat)
                || (rule.switchIndex >= 0 && !Game.instance.progress.switches[rule.switchIndex]))
            return false;
        group.activePage = index;
        return true;
    }
}
