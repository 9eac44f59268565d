// Writes the sprite sheets (/file/newsprite/<id>), the effect animations (/file/animation/<id>)
// and their placeholder images (/images/sprite/*.png, /images/overlay<id>.png).
// Run from the project root: java tools/SpriteData.java
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Each builder draws its tile sets to PNG at once through Sheet.set, but a sheet's binary file is
 * written only by write, so all cells and frames must be added before that call.
 */
public class SpriteData {
    /**
     * The path is relative to the working directory, so outputs land under the project root only
     * when the tool runs from there.
     */
    static final String RES = "src/main/resources";

    /**
     * Paints one tile into a graphics already translated and clipped to that tile, so (0,0) is the
     * tile's top-left corner.
     */
    interface Painter { void paint(Graphics2D g, int w, int h); }

    /**
     * Sheet.set lays tiles left to right in argument order, so the n-th tile passed becomes tile n
     * in cells.
     */
    record Tile(int w, int h, Painter p) {}

    public static void main(String[] args) throws Exception {
        new File(RES + "/file/newsprite").mkdirs();
        new File(RES + "/file/animation").mkdirs();
        new File(RES + "/images/sprite").mkdirs();

        // Party figures face left (the enemies stand on the left).
        hero(1, "hero1", 0xf0c090, 0x3050d0, 0x202870, 0xd0d0e0, 14, 0);
        // Hit variants pass shift 2, so hero writes one hurt frame with the figure 2 pixels right,
        // away from the enemies on the left, and the upper body 1 lower.
        hero(2, "hero1_hit", 0xffffff, 0xe03030, 0x801818, 0xffffff, 14, 2);
        hero(3, "hero2", 0xf0c090, 0x9040c0, 0x402060, 0x8a5a2a, 18, 0);
        hero(4, "hero2_hit", 0xffffff, 0xe03030, 0x801818, 0xffffff, 18, 2);
        monster(5, "monster1", 32, 0x40b040, false, false);
        monster(6, "monster1_hit", 32, 0xe03030, false, true);
        monster(7, "monster2", 48, 0x607020, true, false);
        monster(8, "monster2_hit", 48, 0xe03030, true, true);

        // 20: casting figure (a glowing silhouette) with sparkles; frame 0 starts overlay 1.
        Sheet cast = new Sheet(24, 32);
        // The glowing figure reuses heroCells, so it shares the heroes' part layout; the returned
        // array also carries the set index and weapon length that heroParts needs.
        int[] glow = heroCells(cast, "fx_cast", 0xffffc0, 0xf0e060, 0xc0a030, 0xffffff, 14);
        int spark = cast.cell(cast.set("fx_spark", tile(8, 8, star(0xffffa0))), 0, 0);
        // Flags 1 is written by Sheet.write into the overlay slot, so this first frame starts
        // overlay image 1.
        cast.frame(150, 1, heroParts(glow, 0, 0));
        // Sparks come first so they draw over the figure; bob -1 lifts head, weapon and body one
        // pixel while the legs stay put.
        cast.frame(150, 0, concat(new int[]{spark, -6, 2, spark, 22, 8}, heroParts(glow, 0, -1)));
        cast.frame(150, 0, concat(new int[]{spark, -2, 18, spark, 18, -4}, heroParts(glow, 0, -1)));
        cast.frame(150, 0, heroParts(glow, 0, 0));
        cast.write(20);

        // 21: slash: a grey figure lunges left with a white arc; the sword turns by orientation.
        Sheet slash = new Sheet(24, 32);
        int[] grey = heroCells(slash, "fx_figure", 0xe0e0e0, 0xa0a0b0, 0x606070, 0xffffff, 14);
        int arcSet = slash.set("fx_arc", tile(24, 24, arc(0xffffff)));
        int arc = slash.cell(arcSet, 0, 0);
        int arcDown = slash.cell(arcSet, 0, 1);
        // The grey set's weapon tile (grey[4] is the set index, tile 1 the weapon) with
        // orientation 5, drawn at (12, 4) in the wind-up frame.
        int swordUp = slash.cell(grey[4], 1, 5);
        slash.frame(150, 0, concat(new int[]{swordUp, 12, 4}, heroParts(grey, 0, 0)));
        // dx -6 moves the figure toward the enemies; the 24-wide arc at x -22 lies almost wholly
        // left of the frame box.
        slash.frame(150, 0, concat(new int[]{arc, -22, 2}, heroParts(grey, -6, 0)));
        slash.frame(150, 0, concat(new int[]{arcDown, -22, 8}, heroParts(grey, -6, 1)));
        slash.frame(150, 0, heroParts(grey, 0, 0));
        slash.write(21);

        // 22: claw: a grey-green blob lunges right and rakes with three streaks.
        Sheet claw = new Sheet(32, 32);
        // Tile 0 is the 26x24 body and tile 1 the 18x18 streaks, so the set image is 44x24.
        int clawSet = claw.set("fx_claw", tile(26, 24, oval(0x90a890)), tile(18, 18, claws(0xffe0e0)));
        int body = claw.cell(clawSet, 0, 0);
        int rake = claw.cell(clawSet, 1, 0);
        claw.frame(150, 0, body, 3, 8);
        claw.frame(150, 0, body, 7, 8);
        // The rake at x 30 spans 30 to 47, past the right edge of the 32-pixel box, where the
        // target stands.
        claw.frame(150, 0, rake, 30, 6, body, 9, 8);
        claw.frame(150, 0, rake, 34, 10, body, 3, 8);
        claw.write(22);

        // 23: layer sheet of animation 1: a growing ring on each target; frame 1 starts overlay 2.
        Sheet burst = new Sheet(32, 32);
        int ringSet = burst.set("fx_ring", tile(12, 12, ring(0xffe040)), tile(20, 20, ring(0xffb030)),
                tile(28, 28, ring(0xff8020)), tile(32, 32, ring(0xff5010)));
        for (int i = 0; i < 4; i++) {
            // Sizes 12, 20 and 28, then 32 for the last frame, matching the ring tiles in order.
            int size = i == 3 ? 32 : 12 + 8 * i;
            // Offsets centre each ring in the box: 10, 6, 2, 0. Only frame 1 carries flags 2,
            // which starts overlay image 2.
            burst.frame(100, i == 1 ? 2 : 0, burst.cell(ringSet, i, 0), (32 - size) / 2, (32 - size) / 2);
        }
        burst.write(23);

        // Overlay images: a row of square frames each.
        overlay(1, 16, 4, 0xc0ffff);
        overlay(2, 24, 3, 0xffa040);

        // Animations: sheet, three layer sheets (0 = none), cells {layer, hideSprites, hideOverlays}.
        animation(1, 20, new int[]{23, 0, 0}, new int[][]{{0, 0, 0}, {1, 0, 0}, {0, 0, 0}, {0, 0, 0}});
        animation(2, 21, new int[]{0, 0, 0}, new int[][]{{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}});
        animation(3, 22, new int[]{0, 0, 0}, new int[][]{{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}});
    }

    /** A 24x32 hero: idle loop of three frames, or (shift > 0) one hurt frame leaning back. */
    static void hero(int id, String name, int head, int body, int legs, int weapon, int weaponLength, int shift)
            throws Exception {
        Sheet s = new Sheet(24, 32);
        int[] c = heroCells(s, name, head, body, legs, weapon, weaponLength);
        // Any positive shift selects the single hurt frame; otherwise an idle loop whose middle
        // frame, bobbed down 1, has duration 200 against 300.
        if (shift > 0) {
            s.frame(300, 0, heroParts(c, shift, 1));
        } else {
            s.frame(300, 0, heroParts(c, 0, 0));
            s.frame(200, 0, heroParts(c, 0, 1));
            s.frame(300, 0, heroParts(c, 0, 0));
        }
        s.write(id);
    }

    /** Tile set of a hero's parts; returns {head, weapon, body, legs cells, set, weapon length}. */
    static int[] heroCells(Sheet s, String name, int head, int body, int legs, int weapon, int weaponLength)
            throws Exception {
        // Tile order head, weapon, body, legs fixes indices 0 to 3; the set is 45 pixels wide
        // (12+3+16+14) and as tall as the tallest of 12, weaponLength, 14 and 6.
        int set = s.set(name, tile(12, 12, oval(head)), tile(3, weaponLength, rect(weapon)),
                tile(16, 14, rect(body)), tile(14, 6, rect(legs)));
        // Entries 4 and 5 are not cells: heroParts reads c[5] to place the weapon, and callers use
        // c[4] to add further cells of the same set.
        return new int[]{s.cell(set, 0, 0), s.cell(set, 1, 0), s.cell(set, 2, 0), s.cell(set, 3, 0), set, weaponLength};
    }

    /** Parts of a hero frame moved by dx, with the upper body bobbing by bob. */
    static int[] heroParts(int[] c, int dx, int bob) {
        // Head first, so it draws over the rest. The weapon's bottom stays at y 23 + bob; for
        // length 14 its top is at 9. Legs ignore bob and end at the 32-pixel frame bottom.
        return new int[]{c[0], 6 + dx, 1 + bob, c[1], 1 + dx, 23 - c[5] + bob, c[2], 4 + dx, 12 + bob,
                c[3], 5 + dx, 26};
    }

    /** A blob monster with two eyes (and horns when horned); the hit figure has one frame. */
    static void monster(int id, String name, int box, int color, boolean horned, boolean hit) throws Exception {
        Sheet s = new Sheet(box, box);
        // For box 32 the tall body is 26x24, the squashed one 30x20 and an eye 6; for box 48 they
        // are 39x36, 45x30 and 9.
        int tw = box * 13 / 16, th = box * 3 / 4, sw = box * 15 / 16, sh = box * 5 / 8, e = box / 5;
        int set = s.set(name, tile(tw, th, oval(color)), tile(sw, sh, oval(color)),
                tile(e, e, eye(hit)), tile(6, 10, horn(0xb0b0b0)));
        int tall = s.cell(set, 0, 0), squash = s.cell(set, 1, 0), eye = s.cell(set, 2, 0), horn = s.cell(set, 3, 0);
        // Both bodies are centred and rest on the box bottom; for box 32, tx is 3 (1 when hit), ty
        // 8, sx 1, sy 12.
        int tx = (box - tw) / 2 - (hit ? 2 : 0), ty = box - th, sx = (box - sw) / 2, sy = box - sh;
        // Each 6x10 horn is centred on a quarter point of the body width and starts 6 above its
        // top, overlapping it by 4.
        int[] hornsTall = horned ? new int[]{horn, tx + tw / 4 - 3, ty - 6, horn, tx + tw * 3 / 4 - 3, ty - 6} : new int[0];
        int[] hornsSquash = horned ? new int[]{horn, sx + sw / 4 - 3, sy - 6, horn, sx + sw * 3 / 4 - 3, sy - 6} : new int[0];
        // Eyes come first so they draw over the body, 2 pixels apart, a third of the way down; for
        // box 32 at x 9 and 17, y 16.
        s.frame(300, 0, concat(new int[]{eye, tx + tw / 2 - e - 1, ty + th / 3, eye, tx + tw / 2 + 1, ty + th / 3},
                hornsTall, new int[]{tall, tx, ty}));
        if (!hit) {
            s.frame(300, 0, concat(new int[]{eye, sx + sw / 2 - e - 1, sy + sh / 3, eye, sx + sw / 2 + 1, sy + sh / 3},
                    hornsSquash, new int[]{squash, sx, sy}));
        }
        s.write(id);
    }

    static void overlay(int id, int size, int count, int color) throws Exception {
        BufferedImage img = new BufferedImage(size * count, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int i = 0; i < count; i++) {
            // The child graphics is translated and clipped to the frame's slot, so strokes stay
            // out of neighbouring frames.
            Graphics2D f = (Graphics2D) g.create(i * size, 0, size, size);
            // Evaluated as (size / 2) * (i + 1) / count: size 16 with 4 frames gives 2, 4, 6, 8;
            // size 24 with 3 frames gives 4, 8, 12.
            int r = size / 2 * (i + 1) / count;
            f.setColor(new Color(color));
            f.setStroke(new BasicStroke(2));
            int m = size / 2;
            // The - 1 keeps the stroke end inside the frame when r is half the size; the diagonals
            // below reach only half the radius.
            f.drawLine(m - r, m, m + r - 1, m);
            f.drawLine(m, m - r, m, m + r - 1);
            f.drawLine(m - r / 2, m - r / 2, m + r / 2, m + r / 2);
            f.drawLine(m - r / 2, m + r / 2, m + r / 2, m - r / 2);
            f.dispose();
        }
        g.dispose();
        ImageIO.write(img, "png", new File(RES + "/images/overlay" + id + ".png"));
    }

    /**
     * Record layout: a zero byte, a no-name flag, the sheet id, one int per layer sheet, a short
     * cell count, then a byte and two flags per cell.
     */
    static void animation(int id, int sheet, int[] layers, int[][] cells) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(RES + "/file/animation/" + id))) {
            out.writeByte(0);
            out.writeBoolean(false);    // no name
            out.writeInt(sheet);
            for (int layer : layers) out.writeInt(layer);
            out.writeShort(cells.length);
            for (int[] c : cells) {
                out.writeByte(c[0]);
                out.writeBoolean(c[1] != 0);
                out.writeBoolean(c[2] != 0);
            }
            out.writeBoolean(false);
        }
    }

    /** A sheet being built: tile sets, cells {set, tile, orientation} and frames. */
    static class Sheet {
        /**
         * Frame box size; part offsets are relative to it and may fall outside, as the negative
         * ones in main do.
         */
        final int w, h;
        final List<String> paths = new ArrayList<>();
        /**
         * Per set, the {x, y, w, h} of each tile in its image, index-aligned with paths.
         */
        final List<List<int[]>> rects = new ArrayList<>();
        /**
         * Positions in this list are the cell numbers used in frame parts.
         */
        final List<int[]> cells = new ArrayList<>();
        final List<int[]> frames = new ArrayList<>();   // {duration, flags, part triples...}

        Sheet(int w, int h) { this.w = w; this.h = h; }

        /** Draws the tiles side by side into /images/sprite/<name>.png; returns the set index. */
        int set(String name, Tile... tiles) throws Exception {
            int width = 0, height = 0;
            // The image is as wide as all tiles together and as tall as the tallest; shorter tiles
            // leave transparent pixels below.
            for (Tile t : tiles) { width += t.w; height = Math.max(height, t.h); }
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            List<int[]> r = new ArrayList<>();
            int x = 0;
            for (Tile t : tiles) {
                Graphics2D f = (Graphics2D) g.create(x, 0, t.w, t.h);
                t.p.paint(f, t.w, t.h);
                f.dispose();
                r.add(new int[]{x, 0, t.w, t.h});
                x += t.w;
            }
            g.dispose();
            ImageIO.write(img, "png", new File(RES + "/images/sprite/" + name + ".png"));
            paths.add("/images/sprite/" + name + ".png");
            rects.add(r);
            // Set indices count from 0 in creation order; write stores the set count and each
            // cell's set as one byte.
            return paths.size() - 1;
        }

        int cell(int set, int tile, int orientation) {
            cells.add(new int[]{set, tile, orientation});
            return cells.size() - 1;
        }

        /** parts: triples {cell, x, y}, the first drawn on top. */
        void frame(int duration, int flags, int... parts) {
            int[] f = new int[parts.length + 2];
            f[0] = duration;
            f[1] = flags;
            System.arraycopy(parts, 0, f, 2, parts.length);
            frames.add(f);
        }

        void write(int id) throws Exception {
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(RES + "/file/newsprite/" + id))) {
                out.writeShort(w);
                out.writeShort(h);
                out.writeByte(paths.size());
                for (int i = 0; i < paths.size(); i++) {
                    out.writeUTF(paths.get(i));
                    out.writeShort(rects.get(i).size());
                    for (int[] r : rects.get(i)) for (int v : r) out.writeShort(v);
                }
                out.writeShort(cells.size());
                for (int[] c : cells) {
                    out.writeByte(c[0]);
                    out.writeShort(c[1]);
                    out.writeByte(c[2]);
                }
                out.writeShort(frames.size());
                for (int[] f : frames) {
                    // SpriteFrame: regionId, mirrored, overlayId, originX, originY, rects, parts
                    out.writeShort(0);
                    out.writeBoolean(false);
                    // The flags value fills the overlay slot; the other header fields are zero or
                    // false and the rect list is empty.
                    out.writeInt(f[1]);
                    out.writeByte(0);
                    out.writeByte(0);
                    out.writeShort(0);
                    // The count is of {cell, x, y} triples; each value follows as a signed short,
                    // so negative offsets keep their sign.
                    out.writeShort((f.length - 2) / 3);
                    for (int i = 2; i < f.length; i++) out.writeShort(f[i]);
                    out.writeShort(f[0]);
                }
            }
        }
    }

    /**
     * Joins arrays in argument order; frames rely on this to put sparks, eyes and horns before the
     * figure so they draw on top.
     */
    static int[] concat(int[]... parts) {
        int n = 0;
        for (int[] p : parts) n += p.length;
        int[] all = new int[n];
        int k = 0;
        for (int[] p : parts) { System.arraycopy(p, 0, all, k, p.length); k += p.length; }
        return all;
    }

    static Tile tile(int w, int h, Painter p) { return new Tile(w, h, p); }

    /**
     * Fills the tile with the darker shade, then the area inset by 1 with the colour, leaving a
     * 1-pixel darker border; oval does the same with ellipses.
     */
    static Painter rect(int rgb) {
        return (g, w, h) -> {
            g.setColor(new Color(rgb).darker());
            g.fillRect(0, 0, w, h);
            g.setColor(new Color(rgb));
            g.fillRect(1, 1, w - 2, h - 2);
        };
    }

    static Painter oval(int rgb) {
        return (g, w, h) -> {
            g.setColor(new Color(rgb).darker());
            g.fillOval(0, 0, w, h);
            g.setColor(new Color(rgb));
            g.fillOval(1, 1, w - 2, h - 2);
        };
    }

    static Painter eye(boolean hit) {
        return (g, w, h) -> {
            g.setColor(Color.WHITE);
            g.fillOval(0, 0, w, h);
            // A hit eye is all white, pupil included.
            g.setColor(hit ? Color.WHITE : Color.BLACK);
            g.fillOval(w / 4, h / 4, w / 2, h / 2);
        };
    }

    static Painter horn(int rgb) {
        return (g, w, h) -> {
            g.setColor(new Color(rgb));
            g.fillPolygon(new int[]{0, w / 2, w}, new int[]{h, 0, h}, 3);
        };
    }

    static Painter star(int rgb) {
        return (g, w, h) -> {
            g.setColor(new Color(rgb));
            // Tips at the edge midpoints, inner corners at 3/8 and 5/8; for the 8x8 spark: (4,0),
            // (5,3), (8,4), (5,5), (4,8), (3,5), (0,4), (3,3).
            g.fillPolygon(new int[]{w / 2, w * 5 / 8, w, w * 5 / 8, w / 2, w * 3 / 8, 0, w * 3 / 8},
                    new int[]{0, h * 3 / 8, h / 2, h * 5 / 8, h, h * 5 / 8, h / 2, h * 3 / 8}, 8);
        };
    }

    static Painter arc(int rgb) {
        return (g, w, h) -> {
            g.setColor(new Color(rgb));
            g.setStroke(new BasicStroke(3));
            // The ellipse box is twice the tile, so only its 90 to 180 degree quarter, top to
            // left, falls in the tile; for 24x24 it runs from (26, 2), past the clipped right
            // edge, to (2, 23).
            g.drawArc(2, 2, w * 2, h * 2 - 6, 90, 90);
        };
    }

    static Painter claws(int rgb) {
        return (g, w, h) -> {
            g.setColor(new Color(rgb));
            g.setStroke(new BasicStroke(2));
            // Three strokes 5 pixels apart, each falling from y 1 to h - 2 while moving 3 right;
            // for 18x18 they start at x 2, 7, 12.
            for (int i = 0; i < 3; i++) g.drawLine(2 + i * 5, 1, 1 + i * 5 + 4, h - 2);
        };
    }

    static Painter ring(int rgb) {
        return (g, w, h) -> {
            g.setColor(new Color(rgb));
            g.setStroke(new BasicStroke(3));
            // The 2-pixel inset keeps the 3-pixel stroke, which straddles the outline, inside the
            // tile.
            g.drawOval(2, 2, w - 4, h - 4);
        };
    }
}
