package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimationTest {
    static final String SHEETS = "/file/newsprite/";

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    static int pixel(Image image, int x, int y) {
        int[] p = new int[1];
        image.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xffffff;
    }

    static boolean red(int p) {
        return (p >> 16) > 0xa0 && ((p >> 8) & 0xff) < 0x60;
    }

    static boolean green(int p) {
        return ((p >> 8) & 0xff) > (p >> 16) && ((p >> 8) & 0xff) > (p & 0xff);
    }

    static Level2 figure(int id, int x, int y) {
        Level2 f = Level2.load(id, SHEETS);
        f.setPosition(x, y);
        f.setCenter(x + f.width / 2, y + f.height / 2);
        return f;
    }

    /** Skill effect 1: the actor plays the sheet, the target shows overlays then its hit figure. */
    @Test
    public void effectPlaysOverTheFiguresToItsEndAndRewinds() {
        final Image screen = Image.createImage(176, 200);
        Graphics g = screen.getGraphics();
        Level2 hero = figure(1, 130, 60);
        final Level2 monster = figure(5, 20, 50);
        Level2 boss = figure(7, 10, 100);
        hero.acting = true;
        monster.showHit = true;
        monster.setHitEffect(Level2.load(6, SHEETS));
        final Animation animation = Animation.load(1);
        animation.setSprites(new Level2[] {hero, monster, boss});
        // What each pass shows: [passes, cast at the actor, target hidden at first, hit, bystander missing]
        final int[] seen = new int[5];
        GameCanvas canvas = new GameCanvas(false) {
            public void flushGraphics() {
                int actor = pixel(screen, 142, 78);
                int target = pixel(screen, 34, 74);
                if (seen[0]++ == 0 && target == 0) {
                    seen[2] = 1;
                }
                if ((actor >> 16) > 0xc0 && (actor & 0xff) < 0x80) {
                    seen[1]++;
                }
                if (red(target) && animation.elapsed > 490) {
                    seen[3]++;
                }
                if (!green(pixel(screen, 34, 140))) {
                    seen[4]++;
                }
            }
        };
        for (int round = 0; round < 2; round++) {
            long start = System.currentTimeMillis();
            animation.render(canvas, g, null);
            assertTrue(System.currentTimeMillis() - start >= 1000);
            assertEquals(0L, animation.elapsed);
        }
        assertTrue(seen[0] > 2);
        assertTrue("cast sheet at the actor", seen[1] > 0);
        assertEquals("target hidden while its overlays play", 1, seen[2]);
        assertTrue("hit figure after the overlays", seen[3] > 0);
        assertEquals("bystander drawn in every pass", 0, seen[4]);
        // Back in the battle, the target shows its own figure again.
        g.setColor(0);
        g.fillRect(0, 0, 176, 200);
        monster.paint(g);
        assertTrue(green(pixel(screen, 34, 74)));
    }

    /** A faded figure blends with what is under it; a disabled colour or a figure off the field does not. */
    @Test
    public void figureFadesAndTints() {
        Image screen = Image.createImage(40, 40);
        Graphics g = screen.getGraphics();
        Level2 monster = figure(5, 0, 0);
        int[] shown = new int[4];
        int[][] cases = {{0xffffffff, 0, 1, 1}, {0x80ffffff, 0, 1, 1}, {0x80ffffff, 0, 0, 1}, {0xffffffff, 1, 1, 1}};
        for (int i = 0; i < cases.length; i++) {
            g.setColor(0);
            g.fillRect(0, 0, 40, 40);
            monster.tinted = true;
            monster.setColor(cases[i][0]);
            monster.blendMode = cases[i][1];
            monster.colorEnabled = cases[i][2] == 1;
            monster.paint(g);
            shown[i] = pixel(screen, 16, 28);
        }
        int full = (shown[0] >> 8) & 0xff;
        int faded = (shown[1] >> 8) & 0xff;
        assertTrue(faded > full / 2 - 8 && faded < full / 2 + 8);
        assertEquals(shown[0], shown[2]);
        assertEquals(0xffffff, shown[3]);
        monster.visible = false;
        g.setColor(0);
        g.fillRect(0, 0, 40, 40);
        monster.paint(g);
        assertEquals(0, pixel(screen, 16, 28));
    }

    /** A layer's play time comes before its cell's own frame time; past the last frame is -1. */
    @Test
    public void frameTimesAddLayerCycles() throws Exception {
        Animation animation = Animation.load(1);
        Level2 sheet = animation.sprites[0];
        Level2 layer = Level2.load(23, SHEETS);
        assertEquals(400, layer.cycleLength());
        assertEquals(200, layer.offsetOf(0, 2));
        assertArrayEquals(new int[] {150, 150 + 400 + 150, 850, 1000}, sheet.frameEnds);
        Method frameOffset = Animation.class.getDeclaredMethod("frameOffset", int.class, int.class, Level2.class);
        frameOffset.setAccessible(true);
        assertEquals(Integer.valueOf(150), frameOffset.invoke(animation, 0, 1, sheet));
        assertEquals(Integer.valueOf(700), frameOffset.invoke(animation, 0, 2, sheet));
        assertEquals(0, sheet.findFrame(0, 149));
        assertEquals(1, sheet.findFrame(0, 150));
        assertEquals(3, sheet.findFrame(0, 999));
        assertEquals(-1, sheet.findFrame(0, 1000));
        // A figure's own loop: frames of 300, 200 and 300 ms, stepped 33 ms per update.
        Level2 hero = Level2.load(1, SHEETS);
        assertEquals(800, hero.cycleLength());
        int[] frames = new int[25];
        for (int i = 0; i < frames.length; i++) {
            hero.update();
            frames[i] = hero.currentFrame;
        }
        assertEquals(0, frames[8]);     // 297 ms
        assertEquals(1, frames[9]);     // 330 ms
        assertEquals(2, frames[15]);    // 528 ms
        assertEquals(0, frames[24]);    // 825 ms wraps to 25
    }

    /** Graphics that records each drawRegion and has a fixed clip. */
    static final class Recorder extends Graphics {
        final StringBuffer log = new StringBuffer();

        public int getClipX() { return 10; }
        public int getClipY() { return 0; }
        public int getClipWidth() { return 100; }
        public int getClipHeight() { return 100; }

        public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
            log.append(transform).append('@').append(x).append(',').append(y).append(' ');
        }
    }

    static SpriteFrame frame(int[] parts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(parts.length / 3);
        for (int i = 0; i < parts.length; i++) {
            out.writeShort(parts[i]);
        }
        return new SpriteFrame(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /**
     * Mirroring flips each part across pixelWidth by its drawn width and mirrors its transform,
     * rotated parts too; parts wholly outside the clip are skipped (last part drawn first).
     */
    @Test
    public void drawFrameMirrorsAndClips() throws Exception {
        // Sheet 21 (24 px wide): cell 0 a 12x12 head, cell 6 the 3x14 sword turned by 90 degrees.
        Level2 sheet = Level2.load(21, SHEETS);
        SpriteFrame parts = frame(new int[] {0, 2, 5, 6, 4, 1});
        Recorder plain = new Recorder();
        parts.drawFrame(plain, sheet, 20, 0, 0);
        assertEquals("5@24,1 0@22,5 ", plain.log.toString());
        Recorder mirrored = new Recorder();
        parts.drawFrame(mirrored, sheet, 20, 0, 2);
        assertEquals("4@26,1 2@30,5 ", mirrored.log.toString());
        // Clip 10..109 x 0..99: a 12 px head left of -2, from x 110 or from y 100 is skipped.
        Recorder clipped = new Recorder();
        frame(new int[] {0, -14, 0, 0, -12, 0, 0, 98, 0, 0, 99, 0, 0, 0, 100}).drawFrame(clipped, sheet, 11, 0, 0);
        assertEquals("0@109,0 0@-1,0 ", clipped.log.toString());
    }
}
