package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import current.RPGMIDlet;

/** Runs the game in MicroEmulator, headless and in this JVM, and presses its keys as a player does. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

    interface Check {
        boolean ok();
    }

    /** Starts the MIDlet as the phone does and returns once the title waits for a key. */
    static void start() {
        if (RPGMIDlet.app == null)
            Headless.main(new String[] {"--appclassloader", "system", "current.RPGMIDlet", "--propertiesjad", "target/rpg.jad"});
        waitFor("the title", 10000, new Check() {
            public boolean ok() {
                return "system_title.mid".equals(MusicPlayer.savedName);
            }
        });
    }

    static TitleCanvas title() {
        return (TitleCanvas) Display.getDisplay(RPGMIDlet.app).getCurrent();
    }

    /** A quick tap: the canvas latches it until its next poll, as a phone's key does; waits until it is read. */
    static void press(int keyCode) {
        final TitleCanvas canvas = title();
        // getKeyStates locks the canvas: no poll falls between press and release
        synchronized (canvas) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        }
        TitleCanvas.sleep(50); // keyPressed itself reaches the canvas through the event thread
        waitFor("the key to be read", 5000, new Check() {
            public boolean ok() {
                return ((Integer) field(canvas, GameCanvas.class, "latchedKeyState")).intValue() == 0
                        && ((Integer) field(canvas, TitleCanvas.class, "lastKeyCode")).intValue() == 0;
            }
        });
        TitleCanvas.sleep(300);
    }

    static void waitFor(String what, long ms, Check check) {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            TitleCanvas.sleep(20);
        }
    }

    /** A private field of the game, read as a tester reads the screen. */
    static Object field(Object owner, String name) {
        return field(owner, owner.getClass(), name);
    }

    static void setField(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object field(Object owner, Class type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
