/*
 * Checks how each key layout turns raw key codes into the soft-key codes -6 and -7, then leaves
 * the game from the title menu. afterPress stores a layout in the canvas's private keyLayout
 * field, calls its private keyPressed through reflection and returns getKeyStates, so each
 * assertion reads one mapped key. The tests run in name order. a_ puts the original title back
 * when it ends, so b_ starts its menu presses from the title screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import current.RPGMIDlet;

/** Exit, and the soft-key remapping of each key layout that every menu's keys rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {

    /**
     * The layout is set before the press so that keyPressed maps the code under that layout. For
     * example, layout 1 with code -22 returns -7 (Phone.SOFT_RIGHT).
     */
    private static int afterPress(TitleCanvas canvas, int layout, int keyCode) throws Exception {
        Phone.setField(canvas, "keyLayout", new Byte((byte) layout));
        Method press = TitleCanvas.class.getDeclaredMethod("keyPressed", new Class[] {int.class});
        press.setAccessible(true);
        press.invoke(canvas, new Object[] {new Integer(keyCode)});
        return canvas.getKeyStates();
    }

    /** Waits for the canvas to be shown: setCurrent takes effect later, on the event thread. */
    private static void shown(final TitleCanvas canvas) {
        Phone.waitFor("the canvas", 5000, new Phone.Check() {
            public boolean ok() {
                return Phone.title() == canvas;
            }
        });
    }

    @Test
    public void a_keyLayoutsMapTheirSoftKeys() throws Exception {
        Phone.start();
        TitleCanvas title = Phone.title();
        TitleCanvas canvas = new TitleCanvas();
        shown(canvas);
        // Layout 0 passes codes through unchanged, soft-right -7 and star 42 alike. Layout 3 swaps
        // the two soft keys.
        assertEquals(-7, afterPress(canvas, 0, -7));
        assertEquals(42, afterPress(canvas, 0, 42));
        assertEquals(-7, afterPress(canvas, 1, -22));
        assertEquals(-6, afterPress(canvas, 2, -21));
        assertEquals(-6, afterPress(canvas, 3, -7));
        assertEquals(-7, afterPress(canvas, 3, -6));
        assertEquals(-6, afterPress(canvas, 4, -10));
        // a code the layout lacks is dropped, and read once only
        assertEquals(0, afterPress(canvas, 1, -7));
        assertEquals(0, canvas.getKeyStates());
        // Phone.press sends keys to whatever Phone.title() returns, so b_ would miss the real menu
        // unless the original canvas is shown again.
        Display.getDisplay(RPGMIDlet.app).setCurrent(title);
        shown(title);
    }

    @Test
    public void b_exitDestroysTheMidlet() {
        Phone.start();
        // FIRE opens the menu and UP wraps the selection from the first item to the last (4, as
        // TitleTest checks). The second FIRE picks that item, which is exit.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // The MIDlet is destroyed asynchronously, so the check polls until MicroEmulator's current
        // MIDlet is no longer the game's instance.
        Phone.waitFor("the launcher", 5000, new Phone.Check() {
            public boolean ok() {
                return MIDletBridge.getCurrentMIDlet() != RPGMIDlet.app;
            }
        });
        assertNotSame(RPGMIDlet.app, MIDletBridge.getCurrentMIDlet());
    }
}
