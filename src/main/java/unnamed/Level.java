/*
 * Reads one map from the shared stream in a fixed order: tile image name, music name, size, a tile
 * index per cell, the passability rows, the encounter settings and troops, then each event with
 * its pages. readCommands turns a command list into command objects and calls itself for menu
 * entries and branches. The stream must already stand at this map's data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * One map: its cells and its events, read from Game.instance.dataStream where ChunkSeeker left
 * it (the map file and its format: tools/MapData.java).
 */
public final class Level {
    /**
     * Holds one ObjectGroup per event in file order; Game uses an event's index here as its bit in
     * the map's save section.
     */
    Vector objects = new Vector();
    /** [y][x]: 0 free, 1 wall, Actor.OCCUPIED where a blocking actor stands. */
    byte[][] cells;
    TiledLayer tiles;
    String music;
    /** Mean steps between encounters, 0 for none; the troops with their weights and switches. */
    int encounterSteps;
    int[] troopIds;
    int[] troopWeights;
    int[] troopFlags;

    Level() throws IOException {
        DataInputStream in = Game.instance.dataStream;
        Image image = TitleCanvas.loadImage(new StringBuffer("/images/").append(in.readUTF()).toString());
        music = in.readUTF();
        // Width and height are signed bytes, so a map is at most 127 cells either way.
        int width = in.readByte();
        int height = in.readByte();
        tiles = new TiledLayer(width, height, image, Actor.CELL, Actor.CELL);
        cells = new byte[height][width];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                tiles.setCell(x, y, in.readByte() + 1);
        // Each passability row is read in one call, after all the tile indices.
        for (int y = 0; y < height; y++)
            in.readFully(cells[y]);
        // The troop count is a byte, and each troop is then three ints: id, weight and switch.
        encounterSteps = in.readByte();
        int n = in.readByte();
        troopIds = new int[n];
        troopWeights = new int[n];
        troopFlags = new int[n];
        for (int i = 0; i < n; i++) {
            troopIds[i] = in.readInt();
            troopWeights[i] = in.readInt();
            troopFlags[i] = in.readInt();
        }
        // These counts are signed bytes, so a zero or negative count reads nothing.
        for (int i = in.readByte(); i > 0; i--) {
            ObjectGroup group = new ObjectGroup(this);
            for (int j = in.readByte(); j > 0; j--) {
                SpawnRule rule = new SpawnRule(in);
                // KillableEntity takes its index from pages.size() before this add, so each page's
                // index matches its place in pages.
                group.pages.addElement(new KillableEntity(group, rule, readCommands(in)));
            }
            objects.addElement(group);
        }
    }

    /** A command list: a count byte, then per command its kind byte and its body. */
    static Vector readCommands(DataInputStream in) throws IOException {
        Vector list = new Vector();
        for (int n = in.readByte(); n > 0; n--) {
            // Each case reads exactly its own body, so the next kind byte lines up.
            switch (in.readByte()) {
                case 1:
                    list.addElement(new TextWindow(in));
                    break;
                case 9: {
                    Vector route = new Vector();
                    // Each route step is a type byte and three ints; EventRunner reads the rest of
                    // the command.
                    for (int i = in.readByte(); i > 0; i--) {
                        Command c = new Command();
                        c.type = in.readByte();
                        c.arg1 = in.readInt();
                        c.arg2 = in.readInt();
                        c.waitMs = in.readInt();
                        route.addElement(c);
                    }
                    list.addElement(new EventRunner(route, in));
                    break;
                }
                case 13:
                    list.addElement(new EffectSprite(in));
                    break;
                case 19: {
                    int align = in.readByte();
                    int count = in.readByte();
                    int cancel = in.readByte();
                    // A choice menu always stores three entries, each a label, an unlock int and a
                    // nested command list.
                    String[] labels = new String[3];
                    int[] unlock = new int[3];
                    Vector[] actions = new Vector[3];
                    for (int i = 0; i < 3; i++) {
                        labels[i] = in.readUTF();
                        unlock[i] = in.readInt();
                        actions[i] = readCommands(in);
                    }
                    list.addElement(new MenuScreen(align, actions[0], actions[1], actions[2], labels, unlock, count, cancel));
                    break;
                }
                case 37: {
                    byte mode = in.readByte();
                    int a = 0;
                    int b = 0;
                    boolean flag = false;
                    // Modes up to 4, negatives included, carry two ints, modes 5 and 7 one int,
                    // any other mode a boolean; both branch lists always follow.
                    if (mode <= 4) {
                        a = in.readInt();
                        b = in.readInt();
                    } else if (mode == 5 || mode == 7) {
                        a = in.readInt();
                    } else {
                        flag = in.readBoolean();
                    }
                    Vector onTrue = readCommands(in);
                    Vector onFalse = readCommands(in);
                    if (mode <= 4)
                        list.addElement(new ConditionalBranch(onTrue, onFalse, a, b, mode));
                    else if (mode == 5 || mode == 7)
                        list.addElement(new ConditionalBranch(onTrue, onFalse, a, mode));
                    else
                        list.addElement(new ConditionalBranch(onTrue, onFalse, flag, mode));
                    break;
                }
                case 47:
                    // Java evaluates arguments left to right, so the first int read becomes the
                    // first argument.
                    list.addElement(new EntityMatcher(in.readInt(), in.readInt()));
                    break;
                case Flags.BATTLE: {
                    int[] troops = new int[in.readByte()];
                    for (int i = 0; i < troops.length; i++)
                        troops[i] = in.readInt();
                    list.addElement(new Flags.BattleStart(troops));
                    break;
                }
            }
        }
        return list;
    }
}
