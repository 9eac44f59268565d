/*
 * Tests one condition against the global game state and hands either the true or the false command
 * list to Flags.runBranch. The mode chosen at construction decides which test runs and which
 * operand fields matter: held item count, gear ownership, level, experience or skill points of an
 * actor, gold, or a global switch. The constructors only store operands; execute reads the live
 * state on each call, so the same branch can give different results later.
 */
package unnamed;

import current.ItemData;
import current.RPGMIDlet;

import java.util.Vector;

public final class ConditionalBranch extends Screen {

    /**
     * Command list handed to runBranch when the test passes; onFalse is handed over otherwise.
     */
    private Vector onTrue;
    private Vector onFalse;
    /**
     * Selects the test in execute: 0 to 5 and 7 run a check, 6 returns without running either
     * list, and other values do nothing.
     */
    private byte mode;
    private int itemId;
    private int threshold;
    private int gearId;
    private int actorId;
    private int amount; // mode 5
    private int flagIndex; // mode 7

    /**
     * Modes 0 to 4. Mode 0 stores param as the item id; modes 1 to 4 store it as an actor id.
     * Other modes leave all operands at zero.
     */
    public ConditionalBranch(Vector onTrue, Vector onFalse, int param, int threshold, byte mode) {
        this.onTrue = onTrue;
        this.onFalse = onFalse;
        super.kind = 37;
        this.mode = mode;
        switch (mode) {
            case 0:
                this.itemId = param;
                this.threshold = threshold;
                return;
            case 1:
                this.actorId = param;
                // In mode 1 the threshold argument is reused as the gear id to look for.
                this.gearId = threshold;
                return;
            case 2:
                this.actorId = param;
                this.threshold = threshold;
                return;
            case 3:
                this.actorId = param;
                this.threshold = threshold;
                return;
            case 4:
                this.actorId = param;
                this.threshold = threshold;
                return;
        }
    }

    /**
     * Modes 5 and 7 only; the single value is either the gold amount or the flag index.
     */
    public ConditionalBranch(Vector onTrue, Vector onFalse, int value, byte mode) {
        this.onTrue = onTrue;
        this.onFalse = onFalse;
        super.kind = 37;
        this.mode = mode;
        switch (mode) {
            case 5:
                this.amount = value;
                return;
            case 7:
                this.flagIndex = value;
                return;
        }
    }

    /**
     * Stores only the lists and the mode; the boolean is not kept, so every operand stays zero.
     */
    public ConditionalBranch(Vector onTrue, Vector onFalse, boolean flag, byte mode) {
        this.onTrue = onTrue;
        this.onFalse = onFalse;
        super.kind = 37;
        this.mode = mode;
    }

    public final void execute(Flags flags) {
        switch (mode) {
            case 0:
                int i;
                // Each entry is an int pair of id then count. The test is strictly greater, so
                // threshold 2 passes with a count of 3 but not with 2.
                int j = RPGMIDlet.app.gameState.items.size();
                for (i = 0; i < j; i++) {
                    int[] entry = (int[]) RPGMIDlet.app.gameState.items.elementAt(i);
                    if (entry[0] == itemId && entry[1] > threshold) {
                        flags.runBranch(onTrue);
                        return;
                    }
                }

                // Reached when no entry matches, including when the inventory is empty.
                flags.runBranch(onFalse);
                return;

            case 1:
                int k = 0;
                ItemData actor;
                // Modes 1 to 4 succeed on the first matching actor; an empty actor list falls
                // through to onFalse.
                do {
                    if (k >= RPGMIDlet.app.objectList.entries.size()) {
                        break;
                    }
                    actor = (ItemData) RPGMIDlet.app.objectList.entries.elementAt(k);
                    if (actor.id == actorId && actor.isOwned(gearId)) {
                        flags.runBranch(onTrue);
                        return;
                    }
                    k++;
                } while (true);
                flags.runBranch(onFalse);
                return;

            case 2:
                int l = 0;
                ItemData levelItem;
                do {
                    if (l >= RPGMIDlet.app.objectList.entries.size()) {
                        break;
                    }
                    levelItem = (ItemData) RPGMIDlet.app.objectList.entries.elementAt(l);
                    // Strictly greater: threshold 5 needs level 6 or more.
                    if (levelItem.id == actorId && levelItem.getLevel() > threshold) {
                        flags.runBranch(onTrue);
                        return;
                    }
                    l++;
                } while (true);
                flags.runBranch(onFalse);
                return;

            case 3:
                int i1 = 0;
                ItemData expItem;
                do {
                    if (i1 >= RPGMIDlet.app.objectList.entries.size()) {
                        break;
                    }
                    expItem = (ItemData) RPGMIDlet.app.objectList.entries.elementAt(i1);
                    if (expItem.id == actorId && expItem.getExp() > threshold) {
                        flags.runBranch(onTrue);
                        return;
                    }
                    i1++;
                } while (true);
                flags.runBranch(onFalse);
                return;

            case 4:
                int j1 = 0;
                ItemData skillItem;
                do {
                    if (j1 >= RPGMIDlet.app.objectList.entries.size()) {
                        break;
                    }
                    skillItem = (ItemData) RPGMIDlet.app.objectList.entries.elementAt(j1);
                    if (skillItem.id == actorId && skillItem.getSkillPoints() > threshold) {
                        flags.runBranch(onTrue);
                        return;
                    }
                    j1++;
                } while (true);
                flags.runBranch(onFalse);
                return;

            case 5:
                // Unlike the other tests this is greater-or-equal: 100 gold passes an amount of
                // 100.
                if (RPGMIDlet.app.gameState.gold >= amount) {
                    flags.runBranch(onTrue);
                    return;
                } else {
                    flags.runBranch(onFalse);
                    return;
                }

            // Mode 6 runs neither list.
            case 6:
                return;

            case 7:
                // Reads the global switches, not the argument. flagIndex must be within
                // the switches or this throws.
                if (Game.instance.progress.switches[flagIndex]) {
                    flags.runBranch(onTrue);
                    return;
                } else {
                    flags.runBranch(onFalse);
                    return;
                }
        }
    }
}
