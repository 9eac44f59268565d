/*
 * Saves a game from the system menu into slot 2 (index 1), quits to the title and loads that slot
 * back. a_ first changes and records the gold, a switch, a counter, the hero's stats and the
 * player's position in static fields. b_ compares the loaded game against them. The tests share
 * one emulator and depend on running in name order. a_ also checks the save manager directly:
 * which slots exist, and that a slot's validity follows the hero's current HP.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import current.ItemData;
import current.RPGMIDlet;

/** A game saved to slot 2 from the system menu, quit, and loaded from the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
    /**
     * These are static so that b_, which runs on a new test instance, can read the values a_
     * recorded.
     */
    static int gold, x, y, level, hp;
    static int[] skills;
    static byte section;

    @BeforeClass
    public static void newGame() {
        Phone.start();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        waitForMap();
        Phone.press(Phone.FIRE); // the welcome text
    }

    /**
     * Waits for the player to exist and then 1.5 s for the map to settle. It then blocks random
     * battles with a high encounter count.
     */
    static void waitForMap() {
        Phone.waitFor("the map", 10000, new Phone.Check() {
            public boolean ok() {
                return Game.instance != null && Game.instance.player != null;
            }
        });
        TitleCanvas.sleep(1500);
        Phone.setField(Game.instance, "encounterCount", new Integer(1000));
    }

    /**
     * isSlotValid is private and is called through reflection on a fresh SaveManager.
     */
    static boolean slotValid(int slot) throws Exception {
        Method valid = SaveManager.class.getDeclaredMethod("isSlotValid", new Class[] {int.class});
        valid.setAccessible(true);
        return ((Boolean) valid.invoke(new SaveManager(), new Object[] {new Integer(slot)})).booleanValue();
    }

    @Test
    public void a_saveToSlotTwoThenQuit() throws Exception {
        Phone.press(Phone.LEFT);
        AnimationData progress = Game.instance.progress;
        progress.switches[7] = true;
        progress.counters[1] = 42;
        RPGMIDlet.app.gameState.gold = gold = 777;
        ItemData hero = RPGMIDlet.app.objectList.find(1);
        level = hero.getLevel();
        hp = hero.getHp();
        // Cloned so that later changes to the hero's skills cannot alter the recorded array.
        skills = hero.getSkillIds().clone();
        x = Game.instance.player.x;
        y = Game.instance.player.y;
        section = progress.getSection(142)[0];
        // Slot index 1, shown as slot 2, must be empty before the save.
        assertFalse(new SaveManager().isSlotReady(true, 1));

        // STAR opens the system menu and five DOWN presses reach save. The second DOWN picks slot
        // 2.
        Phone.press(Phone.STAR);
        for (int i = 0; i < 5; i++)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the save", 15000, new Phone.Check() {
            public boolean ok() {
                return new SaveManager().isSlotReady(true, 1);
            }
        });
        TitleCanvas.sleep(1500);
        // The menu save must leave slot 0 untouched.
        assertFalse(new SaveManager().isSlotReady(true, 0));
        // the manager built with no canvas saves without its bar
        new SaveManager().saveGame(progress, new SaveRecord(progress.imageName, progress.mapId, progress.cellY,
                progress.cellX, progress.facing, progress.speedX, progress.speedY, "").toBytes(), false, false, 0);
        assertTrue(new SaveManager().isSlotReady(true, 0));
        assertTrue(slotValid(1));
        // One point of HP less makes slot 1 invalid, so the check depends on the hero's live HP.
        // HP is put back before the test continues.
        hero.setHp(hp - 1);
        assertFalse(slotValid(1));
        hero.setHp(hp);

        // The next menu item quits, and the test waits until the game instance is cleared.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title", 5000, new Phone.Check() {
            public boolean ok() {
                return Game.instance == null;
            }
        });
    }

    @Test
    public void b_loadSlotTwoBringsTheGameBack() {
        // From the title, DOWN and FIRE choose load, and DOWN and FIRE then pick slot 2.
        TitleCanvas.sleep(1500);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        waitForMap();
        AnimationData progress = Game.instance.progress;
        assertEquals(gold, RPGMIDlet.app.gameState.gold);
        assertEquals(x, Game.instance.player.x);
        assertEquals(y, Game.instance.player.y);
        assertTrue(progress.switches[7]);
        // Switch 8 was never set, so the load must not turn it on.
        assertFalse(progress.switches[8]);
        assertEquals(42, progress.counters[1]);
        assertEquals(section, progress.getSection(142)[0]);
        ItemData hero = RPGMIDlet.app.objectList.find(1);
        assertEquals(level, hero.getLevel());
        assertEquals(hp, hero.getHp());
        assertArrayEquals(skills, hero.getSkillIds());
        // Loading starts the map's music again.
        assertEquals("map_field.mid", MusicPlayer.savedName);
    }
}
