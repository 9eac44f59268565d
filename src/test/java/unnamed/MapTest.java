/*
 * Plays a new game on map 142 with key presses and checks both the game's fields and the pixels
 * drawn to the canvas's offscreen buffer. The class fixture starts the game once, and the tests
 * share that one game in name order, each starting where the last one left the player. The m tests
 * walk to each event and use screen, shows, near, see, settle and waitWindow to follow its
 * windows. The r tests reload the map through copy and drive the collision, page and branch code
 * directly. z_ comes last because losing the battle ends the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import current.ItemData;
import current.RPGMIDlet;

/**
 * Map play and each event command on the sample map 142, a new game started from the
 * title with key presses; then the rules they rest on. The screen is read from the canvas.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    /**
     * FRAME is the window fill, so near measures every other colour as text blended over it. WALL
     * and PLATE are checked against the map and the name plate.
     */
    static final int FRAME = 0x202070, PLATE = 0x604020, WALL = 0x808080;
    static final int YELLOW = 0xffff00, ORANGE = 0xff9900, GREEN = 0x40ff40, RED = 0xff4040;

    static Game game;

    /**
     * Two FIRE presses at the title start a new game. The check waits until the level is loaded
     * and a window frame appears in rows 60–139, which is the welcome.
     */
    @BeforeClass
    public static void newGame() {
        Phone.start();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the map", 10000, new Phone.Check() {
            public boolean ok() {
                return Game.instance != null && Game.instance.level != null && shows(FRAME, 60, 140);
            }
        });
        settle();
        game = Game.instance;
        Phone.setField(game, "encounterCount", new Integer(1000));    // no random battle but m9's
    }

    /**
     * Reads rows y to y + h - 1 of the 176-pixel-wide offscreen buffer in row order. Pixel (x, y +
     * r) is at index r * 176 + x.
     */
    static int[] screen(int y, int h) {
        Image image = (Image) Phone.field(Phone.title(), GameCanvas.class, "offscreenBuffer");
        int[] px = new int[176 * h];
        image.getRGB(px, 0, 176, 0, y, 176, h);
        return px;
    }

    /**
     * Scans rows y0 to y1 - 1 and returns true at the first pixel that matches the colour by near.
     */
    static boolean shows(int color, int y0, int y1) {
        int[] px = screen(y0, y1 - y0);
        for (int i = 0; i < px.length; i++)
            if (near(px[i], color))
                return true;
        return false;
    }

    /** The colour itself, or text of it smoothed at least half way over the window's fill. */
    static boolean near(int p, int c) {
        if (c == FRAME)
            return (p & 0xffffff) == c;
        // A channel with the largest difference is never zero, because c differs from FRAME. The
        // division below therefore cannot be by zero.
        int k = 16;
        for (int s = 0; s <= 16; s += 8)
            if (Math.abs((c >> s & 255) - (FRAME >> s & 255)) > Math.abs((c >> k & 255) - (FRAME >> k & 255)))
                k = s;
        double a = ((p >> k & 255) - (FRAME >> k & 255)) / (double) ((c >> k & 255) - (FRAME >> k & 255));
        for (int s = 0; s <= 16; s += 8)
            if (a < 0.5 || Math.abs((FRAME >> s & 255) + a * ((c >> s & 255) - (FRAME >> s & 255)) - (p >> s & 255)) > 20)
                return false;
        return true;
    }

    /** Waits for the colour at x, y, or (x < 0) anywhere in the bottom window. */
    static void see(final int color, final int x, final int y) {
        Phone.waitFor("colour " + Integer.toHexString(color), 3000, new Phone.Check() {
            public boolean ok() {
                return x < 0 ? shows(color, 136, 200) : near(screen(y, 1)[x], color);
            }
        });
    }

    /** Waits until the windows stop changing (the text has typed out). */
    static void settle() {
        // Takes a snapshot of rows 60–199 every 200 ms and stops once two snapshots in a row are
        // equal. Because last starts as null, it always sleeps at least once.
        int[] last = null;
        for (int[] now = screen(60, 140); !Arrays.equals(now, last); now = screen(60, 140)) {
            last = now;
            TitleCanvas.sleep(200);
        }
    }

    /**
     * Pixel (168, 188) shows FRAME only while the bottom window is open. The check waits for it to
     * match up, then for the text to finish typing.
     */
    static void waitWindow(final boolean up) {
        Phone.waitFor("the window", 8000, new Phone.Check() {
            public boolean ok() {
                return near(screen(188, 1)[168], FRAME) == up;
            }
        });
        settle();
    }

    /** FIRE, then waits for the next window to type out. */
    static void next() {
        Phone.press(Phone.FIRE);
        settle();
    }

    static void keys(int[] codes) {
        for (int i = 0; i < codes.length; i++)
            Phone.press(codes[i]);
    }

    /**
     * Returns the frame of the event at that index in the level's object list. Its x and y track
     * where the event stands.
     */
    static Frame event(int index) {
        return ((ObjectGroup) game.level.objects.elementAt(index)).frame;
    }

    /**
     * Looks up the actor's item data by id from the MIDlet's object list.
     */
    static ItemData actor(int id) {
        return RPGMIDlet.app.objectList.find(id);
    }

    @Test
    public void m1_mapEntryWalkCollisionCamera() {
        Phone.press(Phone.FIRE);    // the welcome runs once on entry
        Phone.waitFor("the welcome to close", 5000, new Phone.Check() {
            public boolean ok() {
                return !shows(FRAME, 60, 140);
            }
        });
        // Bit 0 of section 142's first byte is set once the welcome has run.
        assertEquals(1, game.progress.getSection(142)[0] & 1);
        assertEquals(7, game.player.x);
        assertEquals(6, game.player.y);
        assertEquals(3, game.player.moveType);
        // The camera moves 20 pixels per cell as the player moves: x 7 gives -62, and x 8 below
        // gives -82.
        assertEquals(-62, game.cameraX);
        // From 7, 6 the player moves to 7, 5 and then 8, 5. The last UP meets the wall at 8, 4
        // (see r1), so the position stays 8, 5.
        keys(new int[] {Phone.UP, Phone.RIGHT, Phone.UP});
        assertEquals(8, game.player.x);
        assertEquals(5, game.player.y);
        assertEquals(3, game.player.moveType);
        assertEquals(-82, game.cameraX);
        assertEquals(8, game.progress.cellX);
        assertEquals(5, game.progress.cellY);
        assertEquals(1, game.progress.facing);
        // The centre of cell 8, 4 on screen is cell * 20 + camera + 10 on each axis.
        see(WALL, 8 * 20 + game.cameraX + 10, 4 * 20 + game.cameraY + 10);
        // No window may remain anywhere in rows 60–199 after walking.
        assertFalse(shows(FRAME, 60, 200));
    }

    @Test
    public void m2_textWindowPagesWithLabelAndColours() {
        keys(new int[] {Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE});
        waitWindow(true);
        // The name plate behind the speaker's label.
        see(PLATE, 45, 118);
        see(YELLOW, -1, 0);
        // Only the first page's yellow may show, not the second page's orange.
        assertFalse(shows(ORANGE, 136, 200));
        next();
        see(ORANGE, -1, 0);
        next();    // the choice: its frame reaches up to 120
        see(FRAME, 168, 125);
        // DOWN moves to the second choice before FIRE picks it.
        keys(new int[] {Phone.DOWN, Phone.FIRE});
        waitWindow(true);
        see(GREEN, -1, 0);    // gold 100 >= 50
        // FIRE on the last page closes the window, and waitWindow(false) waits until the frame
        // pixel is gone.
        Phone.press(Phone.FIRE);
        waitWindow(false);
    }

    /** Item 3 is hidden until switch 3 (one-based 4): two downs wrap to item 1, or reach item 3. */
    void choose(boolean secret) {
        game.progress.switches[3] = secret;
        // Three pages lead up to the choice window.
        next();
        next();
        next();
        keys(new int[] {Phone.DOWN, Phone.DOWN, Phone.FIRE});
        waitWindow(true);
        see(secret ? ORANGE : GREEN, -1, 0);    // the secret, or item 1: potions left
        // With the item hidden, no orange may appear, so the secret text must not leak. When the
        // item is shown, this check passes trivially.
        assertTrue(secret || !shows(ORANGE, 136, 200));
        Phone.press(Phone.FIRE);
        waitWindow(false);
    }

    @Test
    public void m3_choiceItemLockedBySwitch() {
        choose(false);
        choose(true);
        // Switch 3 is left off for the tests that follow.
        game.progress.switches[3] = false;
    }

    @Test
    public void m4_branchesShowTheirList() {
        keys(new int[] {Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.UP, Phone.FIRE});
        waitWindow(true);
        // actor 1 wears 1201, its level, exp, skill points above 0, switch 3; mode 6 shows nothing
        ItemData a = actor(1);
        // The expected result of each branch is read from the live game state, so the test holds
        // whatever the party's values are. Green means the true list ran and red means the false
        // list ran.
        boolean[] yes = {a.isOwned(1201), a.getLevel() > 0, a.getExp() > 0, a.getSkillPoints() > 0, game.progress.switches[3]};
        for (int i = 0; i < yes.length; i++) {
            next();
            see(yes[i] ? GREEN : RED, -1, 0);
            // The opposite colour must be absent, so a page that shows both colours fails.
            assertFalse("branch " + i, shows(yes[i] ? RED : GREEN, 136, 200));
        }
        Phone.press(Phone.FIRE);
        waitWindow(false);
    }

    @Test
    public void m5_moveRoute() {
        // Eleven LEFT presses walk the player as far west as the map lets it go.
        for (int i = 0; i < 11; i++)
            Phone.press(Phone.LEFT);
        keys(new int[] {Phone.UP, Phone.RIGHT, Phone.FIRE});    // from 2, 2: off the route
        waitWindow(true);
        Phone.press(Phone.FIRE);
        // Event 4 is the walker that the route command moves.
        final Frame walker = event(4);
        // The flags latch across polls, because the walker passes some cells between two checks.
        final boolean[] seen = new boolean[2];
        Phone.waitFor("the route", 20000, new Phone.Check() {
            public boolean ok() {
                seen[0] |= walker.x == 5 && walker.y == 4;
                seen[1] |= walker.y == 0;    // through the wall
                // The route is complete once the walker has reached row 0 and come back to row 2.
                return seen[1] && walker.y == 2;
            }
        });
        // Lets the route's last steps and pause finish before the final position is read.
        TitleCanvas.sleep(500);
        assertTrue(seen[0]);
        assertEquals(3, walker.x);
        assertEquals(0, walker.moveType);
        assertEquals("character01004.png", walker.imageName);
        assertEquals(4, walker.speedX);
        // Cells are indexed as [y][x]. The walker standing at 3, 2 marks its cell as occupied,
        // while the wall it crossed at 3, 0 keeps its value 1.
        assertEquals(Actor.OCCUPIED, game.level.cells[2][3]);
        assertEquals(1, game.level.cells[0][3]);
    }

    @Test
    public void m6_touchSendsTheChaser() {
        // These moves, with the seven DOWN presses below, lead to the cell beside the stone.
        keys(new int[] {Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT});
        for (int i = 0; i < 7; i++)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);    // onto the stone at 8, 10
        waitWindow(true);
        Phone.press(Phone.FIRE);
        // Event 5 is the chaser that touching the stone sends. It first comes to 7, 10, next to
        // the player, and then backs off to 4, 10.
        final Frame chaser = event(5);
        Phone.waitFor("the chaser", 10000, new Phone.Check() {
            public boolean ok() {
                return chaser.x == 7 && chaser.y == 10;
            }
        });
        Phone.waitFor("it backs off", 5000, new Phone.Check() {
            public boolean ok() {
                return chaser.x == 4 && chaser.y == 10;
            }
        });
        TitleCanvas.sleep(500);    // the route's last pause
    }

    @Test
    public void m7_mapEffectStaysLooping() {
        keys(new int[] {Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE});
        waitWindow(true);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the effect", 5000, new Phone.Check() {
            public boolean ok() {
                // Waits until the effect sprite exists and the player has stepped back to row 10.
                return game.effectSprite != null && game.player.y == 10;
            }
        });
        assertTrue(game.effectLoops);
        assertEquals(4, game.effectFrames.length);
        // The effect is placed at 80 pixels on the x axis.
        assertEquals(5 * 20 - 20, game.effectX);
        assertEquals(0, game.player.moveType);    // stepped back, still facing south
        TitleCanvas.sleep(500);
    }

    @Test
    public void m8_perActorCallRestores() {
        // Lowering HP and MP first makes the restore visible. Actor 2's HP is restored too, so the
        // call reaches each actor in the party.
        actor(1).setHp(1);
        actor(1).setMp(0);
        actor(2).setHp(1);
        keys(new int[] {Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT,
            Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.FIRE});
        waitWindow(true);
        // Advancing the text runs the restore command, which fills HP and MP to their maxima.
        next();
        assertEquals(actor(1).getMaxHp(), actor(1).getHp());
        assertEquals(actor(1).getMaxMp(), actor(1).getMp());
        assertEquals(actor(2).getMaxHp(), actor(2).getHp());
        Phone.press(Phone.FIRE);
        waitWindow(false);
    }

    /**
     * The battle that battle last returned. A new one is recognised only when BattleScene.instance
     * is a different object.
     */
    static BattleScene lastBattle;

    /** The next battle the game starts, once it shows this troop. */
    static BattleScene battle(final int troop) {
        Phone.waitFor("troop " + troop, 10000, new Phone.Check() {
            public boolean ok() {
                // groupId is a private field of the scene, and it is compared as a boxed Integer.
                return BattleScene.instance != lastBattle && Phone.field(BattleScene.instance, "groupId").equals(new Integer(troop));
            }
        });
        return lastBattle = BattleScene.instance;
    }

    @Test
    public void m9_eventBattleOnceThenEncounter() {
        keys(new int[] {Phone.DOWN, Phone.LEFT, Phone.FIRE});    // the event at 11, 10
        waitWindow(true);
        Phone.press(Phone.FIRE);
        // endBattle ends the fight at once, so no turns are played.
        battle(1).endBattle();
        Phone.waitFor("the map", 5000, new Phone.Check() {
            public boolean ok() {
                // The event's rule is set to null once the event has run, which shows the game is
                // back on the map.
                return event(1).rule == null;
            }
        });
        // Bit 1 of the section byte marks the battle event as done. Its cell at 11, 10 is now free
        // (0).
        assertEquals(2, game.progress.getSection(142)[0] & 2);
        assertEquals(0, game.level.cells[10][11]);
        // A count of 1 makes the next step start a random encounter, which the test expects to be
        // troop 2.
        Phone.setField(game, "encounterCount", new Integer(1));
        Phone.press(Phone.LEFT);
        battle(2).endBattle();
        TitleCanvas.sleep(1000);    // back on the map
    }

    @Test
    public void z_lostBattleReturnsToTheTitle() {
        // Both actors at 1 HP lose the boss battle. FIRE keeps the battle moving for up to 60
        // seconds, until Game.instance is cleared.
        for (int i = 1; i <= 2; i++)
            actor(i).setHp(1);
        keys(new int[] {Phone.LEFT, Phone.LEFT, Phone.DOWN, Phone.LEFT, Phone.DOWN, Phone.FIRE});    // the boss at 8, 12
        waitWindow(true);
        Phone.press(Phone.FIRE);
        battle(3);
        long end = System.currentTimeMillis() + 60000;
        while (Game.instance != null && System.currentTimeMillis() < end)
            Phone.press(Phone.FIRE);
        assertNull(Game.instance);
        // game still holds the ended game, whose over flag is set.
        assertTrue(game.over);
    }

    /** A second copy of map 142 read by the game's own loader. */
    static Level copy() throws Exception {
        // new Level() reads from game.dataStream after ChunkSeeker has moved the stream to chunk
        // "142".
        game.dataStream = new DataInputStream(MapTest.class.getResourceAsStream("/file/map"));
        new ChunkSeeker(game.dataStream, "142");
        return new Level();
    }

    /** Chunks of other names before the map's are passed over. */
    @Test
    public void r0_chunkSeekerSkipsOtherChunks() throws Exception {
        // Writes a chunk named "7" in front of the whole map file, laid out as the loader reads
        // it: a UTF name, an int length, then that many bytes (three here).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("7");
        out.writeInt(3);
        out.write(new byte[] {1, 2, 3});
        DataInputStream file = new DataInputStream(MapTest.class.getResourceAsStream("/file/map"));
        byte[] all = new byte[file.available()];
        file.readFully(all);
        out.write(all);
        game.dataStream = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        new ChunkSeeker(game.dataStream, "142");
        Level level = new Level();
        // The map found after the extra chunk must match a direct load cell for cell.
        assertTrue(Arrays.deepEquals(copy().cells, level.cells));
    }

    @Test
    public void r1_collisionAndInverted() throws Exception {
        Level level = copy();
        // setPosition marks the actor's cell, [5][8] for position 8, 5, as occupied.
        Actor a = new Actor(Image.createImage(60, 112), 20, 28);
        a.level = level;
        a.setPosition(8, 5);
        assertEquals(Actor.OCCUPIED, level.cells[5][8]);
        // With false the wall blocks the move and y stays 5. With true the actor passes through,
        // its old cell is freed and the wall cell keeps 1.
        assertFalse(a.canMoveNorth(false));    // wall at 8, 4
        assertEquals(5, a.y);
        assertTrue(a.canMoveNorth(true));
        assertEquals(4, a.y);
        assertEquals(0, level.cells[5][8]);
        assertEquals(1, level.cells[4][8]);    // a wall stays a wall
        // Steps the slide north to its end, where getY reads 72, which is 4 * 20 - 8.
        while (a.slidingNorth)
            a.stepNorth();
        assertEquals(4 * 20 - 8, a.getY());
        // An occupied cell blocks a move just as a wall does.
        level.cells[4][9] = Actor.OCCUPIED;
        assertFalse(a.canMoveEast(false));
        a.moveTo(0, 0, false);
        // Even with true, the move fails at the map's edge.
        assertFalse(a.canMoveWest(true));    // the map's edge
        a.inCommand = true;
        assertTrue(a.canMoveEast(true));
        assertEquals(6, a.moveType);    // a route step in a command keeps the facing
    }

    @Test
    public void r2_pageChoice() throws Exception {
        // Object 1 is the battle event that m9 ran.
        ObjectGroup battle = (ObjectGroup) copy().objects.elementAt(1);
        boolean[] flags = game.progress.switches;
        // Done with switch 3 off gives no page (-1). With switch 3 on, page 1 is chosen whether
        // the event is done or not. With neither, page 0 is chosen.
        int[][] cases = {{0, 0, 0}, {0, 1, -1}, {1, 0, 1}, {1, 1, 1}};    // switch 3, done, page
        for (int i = 0; i < cases.length; i++) {
            flags[3] = cases[i][0] == 1;
            battle.activePage = -1;
            battle.updatePages(cases[i][1] == 1);
            assertEquals("case " + i, cases[i][2], battle.activePage);
        }
        flags[3] = false;
        ((KillableEntity) battle.pages.elementAt(0)).rule.enabled = false;
        battle.activePage = -1;
        battle.updatePages(false);
        assertEquals(-1, battle.activePage);
    }

    /** Each list heals a probe: the true list (1) restores actor 2's HP, the false one (2) its MP. */
    static void branch(ConditionalBranch b, int ran) {
        ItemData probe = actor(2);
        probe.setHp(1);
        probe.setMp(0);
        // A ran of 0 expects neither list to run, so HP and MP both stay low.
        b.execute(game.flags);
        assertEquals(ran == 1, probe.getHp() == probe.getMaxHp());
        assertEquals(ran == 2, probe.getMp() == probe.getMaxMp());
    }

    /**
     * The list has one command on actor 2. What 1 restores HP and what 2 restores MP, which is how
     * branch tells the lists apart.
     */
    static Vector heal(int what) {
        Vector v = new Vector();
        v.addElement(new EntityMatcher(2, what));
        return v;
    }

    @Test
    public void r3_branchModes() {
        // Mode 5 with gold at 50 takes the true list for a value of 50 and the false list for 51.
        RPGMIDlet.app.gameState.gold = 50;
        branch(new ConditionalBranch(heal(1), heal(2), 50, (byte) 5), 1);
        branch(new ConditionalBranch(heal(1), heal(2), 51, (byte) 5), 2);
        // Items are stored as [id, count] pairs. This finds how many of item 1101 the party holds.
        int potions = 0;
        for (int i = 0; i < RPGMIDlet.app.gameState.items.size(); i++) {
            int[] pair = (int[]) RPGMIDlet.app.gameState.items.elementAt(i);
            if (pair[0] == 1101)
                potions = pair[1];
        }
        // Mode 0 is true for potions - 1 and false for the exact count. Mode 2 is false at actor
        // 1's own level, and mode 1 is true for 1201, which actor 1 wears.
        branch(new ConditionalBranch(heal(1), heal(2), 1101, potions - 1, (byte) 0), 1);
        branch(new ConditionalBranch(heal(1), heal(2), 1101, potions, (byte) 0), 2);
        branch(new ConditionalBranch(heal(1), heal(2), 1, actor(1).getLevel(), (byte) 2), 2);
        branch(new ConditionalBranch(heal(1), heal(2), 1, 1201, (byte) 1), 1);
        game.progress.switches[7] = true;
        // Mode 7 follows switch 7: true when it is on and false when it is off.
        branch(new ConditionalBranch(heal(1), heal(2), 7, (byte) 7), 1);
        game.progress.switches[7] = false;
        branch(new ConditionalBranch(heal(1), heal(2), 7, (byte) 7), 2);
        // Mode 6 runs neither list.
        branch(new ConditionalBranch(heal(1), heal(2), true, (byte) 6), 0);
    }
}
