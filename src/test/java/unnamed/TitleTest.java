/*
 * Plays the title menu in name order on one emulator, each test starting from the menu state the
 * last one left. The menu has five items, at indexes 0 to 4. selected reads the private
 * selectedIndex to follow the cursor. Settings, more games and the load slots are each entered and
 * left before t5 starts a new game. t5 then checks the record stores and party that starting a
 * game creates.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import current.RPGMIDlet;

/** The title screen and its menu, played on one phone in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

    /**
     * FIRE on the first title screen opens the menu.
     */
    @BeforeClass
    public static void start() {
        Phone.start();
        Phone.press(Phone.FIRE);
    }

    private static int selected() {
        return ((Integer) Phone.field(Phone.title(), "selectedIndex")).intValue();
    }

    /**
     * UP from item 0 wraps to item 4 and DOWN wraps back, so the menu has five items.
     */
    @Test
    public void t1_menuWrapsBothWays() {
        assertEquals(0, selected());
        Phone.press(Phone.UP);
        assertEquals(4, selected());
        Phone.press(Phone.DOWN);
        assertEquals(0, selected());
        Phone.press(Phone.DOWN);
        assertEquals(1, selected());
        Phone.press(Phone.UP);
        assertEquals(0, selected());
    }

    @Test
    public void t2_settingsTogglesMusicAndVolume() {
        // Item 2 opens the settings, where each FIRE toggles music.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        boolean music = SoundConfig.musicOn;
        Phone.press(Phone.FIRE);
        assertEquals(!music, SoundConfig.musicOn);
        Phone.press(Phone.FIRE);
        assertEquals(music, SoundConfig.musicOn);
        Phone.press(Phone.DOWN);
        // LEFT lowers the volume by 20 and RIGHT restores it. SOFT_RIGHT leaves the settings with
        // item 2 still selected.
        int volume = SoundConfig.volume();
        Phone.press(Phone.LEFT);
        assertEquals(volume - 20, SoundConfig.volume());
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(volume, SoundConfig.volume());
        assertEquals(2, selected());
    }

    @Test
    public void t3_moreGamesAsksThePhone() {
        // Item 3 asks the phone and leaves the title canvas current. The three UP presses return
        // the cursor to item 0.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(3, selected());
        assertTrue(Display.getDisplay(RPGMIDlet.app).getCurrent() instanceof TitleCanvas);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
    }

    @Test
    public void t4_emptySlotShowsNoSaveUntilAKey() {
        // Item 1 opens the slot submenu. The first FIRE on an empty slot keeps it open, and the
        // next key closes it.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(((Boolean) Phone.field(Phone.title(), "inSubMenu")).booleanValue());
        Phone.press(Phone.FIRE);
        assertTrue(((Boolean) Phone.field(Phone.title(), "inSubMenu")).booleanValue());
        Phone.press(Phone.FIRE);
        assertFalse(((Boolean) Phone.field(Phone.title(), "inSubMenu")).booleanValue());
        // The submenu is opened a second time and STAR closes it, without starting a game.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(((Boolean) Phone.field(Phone.title(), "inSubMenu")).booleanValue());
        Phone.press(Phone.STAR);
        assertFalse(((Boolean) Phone.field(Phone.title(), "inSubMenu")).booleanValue());
        assertEquals(null, Game.instance);
    }

    @Test
    public void t5_newGameMakesTheStoresAndRunsTheGame() {
        // FIRE here starts a game, which creates the game's four record stores.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game", 5000, new Phone.Check() {
            public boolean ok() {
                return Game.instance != null;
            }
        });
        List stores = Arrays.asList(RecordStore.listRecordStores());
        assertTrue(stores.toString(), stores.containsAll(Arrays.asList(new String[] {"uprms", "myrpg1", "myrpg2", "initrms"})));
        assertNotNull(RPGMIDlet.app.gameState);
        // The new game's object list holds five entries.
        assertEquals(5, RPGMIDlet.app.objectList.entries.size());
    }
}
