package unnamed;

import java.util.Vector;

/**
 * A troop event: its trigger and its commands. Trigger 0 fires at round value (0 is the battle's
 * start), 1 while enemy value lives with at most percent of its max HP, 2 while switch value is on.
 */
public final class BattleEvent {
    boolean active = true;
    Vector commands = new Vector();
    int trigger;
    int value;
    int percent;

    final boolean isTriggered() {
        if (!active) {
            return false;
        }
        BattleScene scene = BattleScene.instance;
        switch (trigger) {
            case 0:
                return scene.rounds == value;
            case 1:
                Combatant enemy = scene.enemies[value];
                return enemy.getStatus() != 2 && enemy.data.getHp() * 100 <= enemy.getMaxHp() * percent;
            case 2:
                return Game.instance.progress.switches[value];
            default:
                return false;
        }
    }

    /** True while an active event has a command left to run. */
    static boolean hasPending(Vector events) {
        for (int i = 0; i < events.size(); i++) {
            BattleEvent event = (BattleEvent) events.elementAt(i);
            if (event.active) {
                for (int j = 0; j < event.commands.size(); j++) {
                    if (((BattleCommand) event.commands.elementAt(j)).isPending()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
