package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import current.RPGMIDlet;

/** Runs the game in MicroEmulator, headless and in this JVM, and presses its keys as a player does. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

    interface Check {
        boolean ok();
    }

    /** Starts the MIDlet as the phone does and returns once the title screen shows. */
    static void start() {
        if (RPGMIDlet.app == null) {
            Headless.main(new String[] {"--appclassloader", "system",
                    "current.RPGMIDlet", "--propertiesjad", "target/rpg.jad"});
        }
        waitFor("the title", 10000, new Check() {
            public boolean ok() {
                return RPGMIDlet.app != null && Display.getDisplay(RPGMIDlet.app).getCurrent() instanceof TitleCanvas;
            }
        });
    }

    /** Presses and releases a key, holding it long enough for a 200 ms polling loop to see it. */
    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        TitleCanvas.sleep(250);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        TitleCanvas.sleep(100);
    }

    static void waitFor(String what, long ms, Check check) {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            TitleCanvas.sleep(20);
        }
    }
}
