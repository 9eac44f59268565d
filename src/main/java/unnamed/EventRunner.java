/*
 * Runs a scripted move route on either the player or one map object. The constructor reads the
 * target id and a direction-inversion flag from a stream. run finds the actor, and runCommands
 * walks the command list, sending each command type to a movement, facing, wait, speed or sprite
 * change. After every command the game is updated and the thread sleeps for the actor's frame
 * delay, so the route plays out in real time and blocks the caller. The slide helpers keep
 * stepping and redrawing while the actor's matching sliding flag stays set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class EventRunner extends Screen {

    /**
     * -1 targets the player; any other value is matched against object group ids.
     */
    private int targetId;
    /**
     * Passed to every canMove check.
     */
    private boolean inverted;
    private Vector commands;

    EventRunner(Vector handle, DataInputStream stream) {
        super();
        super.kind = 9;
        this.commands = handle;
        try {
            targetId = stream.readInt();
            // Stream order: target id, a skipped boolean, then the inversion flag.
            stream.readBoolean();
            inverted = stream.readBoolean();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stops at the first matching group. The player is only picked inside the loop, so with no
     * level objects nothing runs even for -1. A matching group whose frame has a null selfClass is
     * skipped without running.
     */
    final void run() {
        int j = 0;
        do {
            if (j >= Game.instance.level.objects.size()) {
                break;
            }
            ObjectGroup group = (ObjectGroup) Game.instance.level.objects.elementAt(j);
            if (targetId == -1) {
                runCommands(Game.instance.player, commands);
                break;
            }
            if (group.id == targetId) {
                if (group.frame.selfClass != null) {
                    runCommands(group.frame, commands);
                }
                break;
            }
            j++;
        } while (true);
    }

    private void runCommands(Actor actor, Vector commandList) {
        // Clears the actor's grid cell before it moves.
        actor.level.cells[actor.y][actor.x] = 0;
        for (int i = 0; i < commandList.size(); i++) {
            Command cmd = (Command) commandList.elementAt(i);
            switch (cmd.type) {
                case 0:
                    if (actor.canMoveNorth(inverted)) {
                        slideNorth(actor);
                    }
                    break;
                case 1:
                    if (actor.canMoveSouth(inverted)) {
                        slideSouth(actor);
                    }
                    break;
                case 2:
                    if (actor.canMoveWest(inverted)) {
                        slideWest(actor);
                    }
                    break;
                case 3:
                    if (actor.canMoveEast(inverted)) {
                        slideEast(actor);
                    }
                    break;
                case 4:
                    // nextInt() % 10 ranges from -9 to 9, and only 0, 3, 6 and 9 move, so most
                    // draws do nothing. Example: 3 slides north via runMoveType.
                    runMoveType(actor, Actor.random.nextInt() % 10);
                    break;
                case 5:
                    // Only Mover actors chase the player, closing vertical distance first, then
                    // horizontal distance on the same row.
                    if (actor instanceof Mover) {
                        if (Game.instance.player.y < actor.y) {
                            if (actor.canMoveNorth(inverted)) {
                                slideNorth(actor);
                            }
                        } else if (Game.instance.player.y > actor.y) {
                            if (actor.canMoveSouth(inverted)) {
                                slideSouth(actor);
                            }
                        } else if (Game.instance.player.x < actor.x) {
                            if (actor.canMoveWest(inverted)) {
                                slideWest(actor);
                            }
                        } else if (Game.instance.player.x > actor.x && actor.canMoveEast(inverted)) {
                            slideEast(actor);
                        }
                    }
                    break;

                case 6:
                    if (actor instanceof Mover) {
                        // Steps away from the player: north when the player is below, south when
                        // above, and on the same row west or east.
                        if (Game.instance.player.y > actor.y) {
                            if (actor.canMoveNorth(inverted)) {
                                slideNorth(actor);
                            }
                        } else if (Game.instance.player.y < actor.y) {
                            if (actor.canMoveSouth(inverted)) {
                                slideSouth(actor);
                            }
                        } else if (Game.instance.player.x > actor.x) {
                            if (actor.canMoveWest(inverted)) {
                                slideWest(actor);
                            }
                        } else if (Game.instance.player.x < actor.x && actor.canMoveEast(inverted)) {
                            slideEast(actor);
                        }
                    }
                    break;

                case 7:
                    runMoveType(actor, actor.moveType);
                    break;
                case 8:
                    // Maps the move type to the opposite direction from runMoveType: 0 north, 3
                    // south, 6 east, 9 west. inCommand is true only while the step runs.
                    actor.inCommand = true;
                    switch (actor.moveType) {
                        case 0:
                            if (actor.canMoveNorth(inverted)) {
                                slideNorth(actor);
                            }
                            break;

                        case 3:
                            if (actor.canMoveSouth(inverted)) {
                                slideSouth(actor);
                            }
                            break;

                        case 6:
                            if (actor.canMoveEast(inverted)) {
                                slideEast(actor);
                            }
                            break;

                        case 9:
                            if (actor.canMoveWest(inverted)) {
                                slideWest(actor);
                            }
                            break;
                    }
                    actor.inCommand = false;
                    break;

                case 9:
                    // The third argument is true only when the route targets the player.
                    if (targetId == -1) {
                        actor.moveTo(cmd.arg1, cmd.arg2, true);
                    } else {
                        actor.moveTo(cmd.arg1, cmd.arg2, false);
                    }
                    break;

                case 10:
                    try {
                        // An interrupted wait is ignored and the route continues.
                        Thread.sleep(cmd.waitMs);
                    } catch (Exception exception) {
                    }
                    break;

                case 11:
                    actor.faceNorth();
                    break;

                case 12:
                    actor.faceSouth();
                    break;

                case 13:
                    actor.faceWest();
                    break;

                case 14:
                    actor.faceEast();
                    break;

                case 15:
                    actor.setSpeed(cmd.arg1);
                    break;

                case 16:
                    actor.setSprite(cmd.arg1);
                    break;
            }
            // Redraws and pauses after every command, including commands that did nothing.
            Game.instance.updateGame();
            TitleCanvas.sleep(actor.frameDelay);
        }

        // Syncs the actor's drawn position to its final grid cell.
        actor.setPosition(actor.x, actor.y);
    }

    /**
     * Returns only once stepNorth clears slidingNorth; each step redraws the game.
     */
    static void slideNorth(Actor actor) {
        while (actor.slidingNorth) {
            actor.stepNorth();
            Game.instance.updateGame();
        }
    }

    static void slideSouth(Actor actor) {
        while (actor.slidingSouth) {
            actor.stepSouth();
            Game.instance.updateGame();
        }
    }

    static void slideWest(Actor actor) {
        while (actor.slidingWest) {
            actor.stepWest();
            Game.instance.updateGame();
        }
    }

    static void slideEast(Actor actor) {
        while (actor.slidingEast) {
            actor.stepEast();
            Game.instance.updateGame();
        }
    }

    /**
     * Move type 0 goes south, 3 north, 6 west and 9 east; any other value does nothing. inCommand
     * is true only while the move runs.
     */
    private void runMoveType(Actor actor, int moveType) {
        actor.inCommand = true;
        switch (moveType) {
            case 0:
                if (actor.canMoveSouth(inverted)) {
                    slideSouth(actor);
                }
                break;

            case 3:
                if (actor.canMoveNorth(inverted)) {
                    slideNorth(actor);
                }
                break;

            case 6:
                if (actor.canMoveWest(inverted)) {
                    slideWest(actor);
                }
                break;

            case 9:
                if (actor.canMoveEast(inverted)) {
                    slideEast(actor);
                }
                break;
        }
        actor.inCommand = false;
    }
}
