// Writes the sample map (id 142) and the placeholder art the map draws.
// Run from the project root: java tools/MapData.java
//
// /file/map: per map a chunk of UTF map name, int data size, then the data, so that ChunkSeeker,
// which skips the chunks of other names, stops at the map's data. The data of a map:
//   UTF tile image (under /images/, a row of 20x20 tiles), UTF music ("" none),
//   byte width, byte height, width*height tile bytes, width*height cell bytes (0 free, 1 wall),
//   byte encounter steps (0 none), byte troop count, per troop: int id, int weight, int switch (-1 always),
//   byte event count, per event: int id, byte x, byte y (ObjectGroup), byte page count, per page:
//     SpawnRule (int switch, byte trigger 0 FIRE/1 touch/2 auto, byte layer 0 below/1 beside/2 above,
//     byte sheet, bool hidden, bool repeat (false: once), bool enabled), then a command list.
// A command list: byte count, per command: byte kind and its body:
//   1 text (TextWindow's stream), 9 route (byte n, n x (byte type, int arg1, int arg2, int waitMs),
//   then int target (-1 player), bool unused, bool inverted), 13 effect (EffectSprite's stream),
//   19 choice (byte align, byte count, byte cancel index, 3 x (UTF label, int switch one-based or 0,
//   command list)), 37 branch (byte mode; modes 0-4: int param, int threshold; 5, 7: int value;
//   others: bool; then the true list and the false list), 47 per-actor call (int actor id,
//   int what: 1 HP, 2 MP, 3 both), 25 battle (byte n, n x int troop id).
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

public class MapData {
    static final String RES = "src/main/resources";

    // # wall, ~ water, . grass
    static final String[] MAP = {
        "################",
        "#..............#",
        "#..............#",
        "#..............#",
        "#.......##.....#",
        "#..............#",
        "#..............#",
        "#...~~.........#",
        "#..............#",
        "#..............#",
        "#..............#",
        "#..............#",
        "#..............#",
        "################",
    };

    public static void main(String[] args) throws Exception {
        new File(RES + "/file").mkdirs();
        new File(RES + "/images/system").mkdirs();
        byte[] map = map142();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeUTF("142");
        out.writeInt(map.length);
        out.write(map);
        try (FileOutputStream f = new FileOutputStream(RES + "/file/map")) {
            f.write(file.toByteArray());
        }
        art();
    }

    static byte[] map142() throws IOException {
        D d = new D();
        d.utf("map_tiles01.png").utf("map_field.mid");
        d.b(16).b(14);
        for (String row : MAP)
            for (char c : row.toCharArray()) d.b(c == '#' ? 1 : c == '~' ? 2 : 0);
        for (String row : MAP)
            for (char c : row.toCharArray()) d.b(c == '.' ? 0 : 1);
        d.b(25).b(1).i(2).i(1).i(-1);   // about one battle of troop 2 in 25 steps
        d.b(10);
        // 0: welcome, automatic, once
        event(d, 1, 1, 1, 1);
        page(d, -1, 2, 0, 0, true, false).b(1);
        text(d, "歡迎來到範例地圖！\n和大家說說話吧。", 40, true, null);
        // 1: an event battle (troop 1, whose event turns switch 3 on), then what it says after
        event(d, 2, 11, 10, 2);
        page(d, -1, 0, 1, 5, false, false).b(2);
        text(d, "來戰鬥吧！", 30, false, null);
        d.b(25).b(1).i(1);
        page(d, 3, 0, 1, 5, false, true).b(1);
        text(d, "我輸了……\n村長的秘密已經解開。", 30, false, null);
        // 2: the boss (troop 3)
        event(d, 3, 8, 12, 1);
        page(d, -1, 0, 1, 6, false, false).b(2);
        text(d, "愚蠢的人類！", 30, false, null);
        d.b(25).b(1).i(3);
        // 3: the elder: coloured pages with a name label, then a choice, one item locked by switch 3
        event(d, 4, 10, 2, 1);
        page(d, -1, 0, 1, 2, false, true).b(2);
        text(d, "你好，旅行者。這裡是範例村。東邊有怪物出沒，要小心。\n打倒那隻魔物，\n我就告訴你一個秘密。", 30, false, "村長");
        d.b(19).b(2).b(3).b(-1);
        d.utf("藥水").i(0).b(1);
        branch(d, 0, 1101, 0, "你還有藥水。", "你沒有藥水了。");
        d.utf("金幣").i(0).b(1);
        branch(d, 5, 50, 0, "你有五十金幣以上。", "你的金幣不足五十。");
        d.utf("秘密").i(4).b(1);
        text(d, "秘密：寶藏在井底。", 30, false, null);
        // 4: a walker: a route of every kind of step, then one through the wall (inverted)
        event(d, 5, 3, 2, 1);
        page(d, -1, 0, 1, 4, false, true).b(3);
        text(d, "看我走一圈！", 30, false, null);
        d.b(9);
        int[][] route = {{15, 2}, {3}, {3}, {1}, {1}, {2}, {2}, {0}, {0}, {10, 0, 0, 300}, {11}, {14}, {12},
            {13}, {16, 7}, {7}, {8}, {4}, {9, 3, 2}, {16, 4}, {15, 4}, {12}};
        route(d, route, 5, false);
        d.b(9);
        route(d, new int[][] {{0}, {0}, {1}, {1}}, 5, true);
        // 5: the chaser, sent by the stone at 6
        event(d, 6, 2, 8, 1);
        page(d, -1, 0, 1, 8, false, true).b(1);
        text(d, "踩到那塊石板，我就來追你。", 30, false, null);
        // 6: an unseen stone that sends the chaser (Mover) toward the player, then back off
        event(d, 7, 8, 10, 1);
        page(d, -1, 1, 0, 0, true, true).b(2);
        text(d, "有人追過來了！", 30, false, null);
        d.b(9);
        route(d, new int[][] {{5}, {5}, {5}, {5}, {5}, {5}, {5}, {5}, {6}, {6}, {6}}, 6, false);
        // 7: map effects: one on the player, one left looping on the map, then the player steps back
        event(d, 8, 5, 12, 1);
        page(d, -1, 0, 1, 3, false, true).b(4);
        text(d, "看我的魔法！", 30, false, null);
        d.b(13).i(1).i(-1).bool(false).bool(false).i(0);
        d.b(13).i(6).i(8).bool(false).bool(true).i(0);
        d.b(9);
        route(d, new int[][] {{8}}, -1, false);
        // 8: the healer: a per-actor call for actors 1 and 2
        event(d, 9, 13, 8, 1);
        page(d, -1, 0, 1, 2, false, true).b(4);
        text(d, "讓我為你們恢復體力。", 30, false, null);
        d.b(47).i(1).i(3);
        d.b(47).i(2).i(3);
        text(d, "全員恢復了！", 30, false, null);
        // 9: the sage: branches of modes 1 (actor 1 wears gear 1201), 2-4 (its level, exp, skill
        // points above 0), 6 and 7 (switch 3)
        event(d, 10, 13, 2, 1);
        page(d, -1, 0, 1, 3, false, true).b(7);
        text(d, "讓我看看你的隊伍。", 30, false, "賢者");
        branch(d, 1, 1, 1201, "模式一：成立。", "模式一：不成立。");
        branch(d, 2, 1, 0, "模式二：成立。", "模式二：不成立。");
        branch(d, 3, 1, 0, "模式三：成立。", "模式三：不成立。");
        branch(d, 4, 1, 0, "模式四：成立。", "模式四：不成立。");
        branch(d, 6, 0, 0, "模式六：成立。", "模式六：不成立。");
        branch(d, 7, 3, 0, "模式七：成立。", "模式七：不成立。");
        return d.bytes();
    }

    static D event(D d, int id, int x, int y, int pages) throws IOException {
        return d.i(id).b(x).b(y).b(pages);
    }

    static D page(D d, int sw, int trigger, int layer, int sheet, boolean hidden, boolean repeat) throws IOException {
        return d.i(sw).b(trigger).b(layer).b(sheet).bool(hidden).bool(repeat).bool(true);
    }

    /** A plain text window, or with a name label on a name plate with a face icon. */
    static void text(D d, String text, int delay, boolean centered, String name) throws IOException {
        d.b(1);
        // white, then yellow for 範例村, red for 怪物, orange for 秘密, green for a yes, red for a no
        // (a later range wins where they overlap: 不成立 over 成立)
        String[] words = {"範例村", "怪物", "秘密", "還有", "以上", "成立", "沒有", "不足", "不成立"};
        int[] colors = {0xffff00, 0xff4040, 0xff9900, 0x40ff40, 0x40ff40, 0x40ff40, 0xff4040, 0xff4040, 0xff4040};
        int n = 1;
        for (String w : words) if (text.contains(w)) n++;
        d.b(n).i(0xffffff).i(0).i(text.length());
        for (int k = 0; k < words.length; k++) {
            int at = text.indexOf(words[k]);
            if (at >= 0) d.i(colors[k]).i(at).i(at + words[k].length());
        }
        d.utf(text).i(delay).bool(centered).bool(true).i(0);
        if (name == null) {
            d.i(0);
            return;
        }
        d.i(1).bool(true).utf(name).i(0xffffff).i(0x000000).i(48).bool(true);
        d.utf("window_name.png").bool(true).utf("face01.png").i(3).i(3);
    }

    static void branch(D d, int mode, int a, int b, String yes, String no) throws IOException {
        d.b(37).b(mode);
        if (mode <= 4) d.i(a).i(b);
        else if (mode == 5 || mode == 7) d.i(a);
        else d.bool(false);
        d.b(1);
        text(d, yes, 30, false, null);
        d.b(1);
        text(d, no, 30, false, null);
    }

    static void route(D d, int[][] steps, int target, boolean inverted) throws IOException {
        d.b(steps.length);
        for (int[] s : steps)
            d.b(s[0]).i(s.length > 1 ? s[1] : 0).i(s.length > 2 ? s[2] : 0).i(s.length > 3 ? s[3] : 0);
        d.i(target).bool(false).bool(inverted);
    }

    static class D {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        D b(int v) throws IOException { out.writeByte(v); return this; }
        D i(int v) throws IOException { out.writeInt(v); return this; }
        D bool(boolean v) throws IOException { out.writeBoolean(v); return this; }
        D utf(String v) throws IOException { out.writeUTF(v); return this; }
        byte[] bytes() { return bytes.toByteArray(); }
    }

    // ---- placeholder art ----

    static void art() throws Exception {
        // tiles: grass, wall, water
        Color[] tiles = {new Color(0x40, 0x90, 0x40), new Color(0x80, 0x80, 0x80), new Color(0x30, 0x60, 0xc0)};
        BufferedImage t = new BufferedImage(20 * tiles.length, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = t.createGraphics();
        for (int i = 0; i < tiles.length; i++) box(g, i * 20, 0, 20, 20, tiles[i]);
        save(t, "map_tiles01.png");
        // characters: 3 columns (stand, step, step) by 4 rows (south, north, west, east) of 20x28
        Color[] people = {null, new Color(0x30, 0x50, 0xe0), new Color(0x90, 0x60, 0x30), new Color(0x90, 0x40, 0xc0),
            new Color(0x30, 0xb0, 0x30), new Color(0xe0, 0x30, 0x30), new Color(0x70, 0x10, 0x10),
            new Color(0xe0, 0xd0, 0x30), new Color(0x30, 0xd0, 0xd0)};
        for (int p = 1; p < people.length; p++) {
            BufferedImage c = new BufferedImage(60, 112, BufferedImage.TYPE_INT_ARGB);
            g = c.createGraphics();
            for (int dir = 0; dir < 4; dir++)
                for (int s = 0; s < 3; s++) {
                    int x = s * 20, y = dir * 28;
                    Color col = s == 0 ? people[p] : s == 1 ? people[p].brighter() : people[p].darker();
                    box(g, x + 3, y + 10, 14, 18, col);          // body
                    box(g, x + 5, y + 1, 10, 10, new Color(0xf0, 0xc8, 0xa0)); // head
                    g.setColor(Color.BLACK);                     // eyes show the facing
                    if (dir == 0) { g.fillRect(x + 7, y + 5, 2, 2); g.fillRect(x + 11, y + 5, 2, 2); }
                    if (dir == 2) g.fillRect(x + 6, y + 5, 2, 2);
                    if (dir == 3) g.fillRect(x + 12, y + 5, 2, 2);
                }
            save(c, String.format("character01%03d.png", p));
        }
        // effects, per AnimationData.getEffect: frames of (2 cellX + 1) x (cellY + 1) cells of 20
        int[][] fx = {{0, 2, 5}, {0, 2, 5}, {0, 2, 5}, {0, 1, 6}, {0, 1, 7}, {1, 2, 4}, {1, 2, 5}, {0, 1, 4}, {0, 1, 4}};
        Color[] fc = {Color.ORANGE, Color.CYAN, Color.YELLOW, Color.WHITE, Color.PINK, Color.MAGENTA, Color.GREEN, Color.RED, Color.BLUE};
        for (int e = 0; e < fx.length; e++) {
            int w = (2 * fx[e][0] + 1) * 20, h = (fx[e][1] + 1) * 20, n = fx[e][2];
            BufferedImage im = new BufferedImage(w * n, h, BufferedImage.TYPE_INT_ARGB);
            g = im.createGraphics();
            for (int f = 0; f < n; f++) {
                int r = Math.max(3, Math.min(w, h) * (f + 1) / (n + 1) / 2);
                Color c = fc[e];
                for (int k = 0; k < f; k++) c = c.darker();
                g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 200));
                g.fillOval(f * w + w / 2 - r, h - 10 - r, 2 * r, 2 * r);
                g.setColor(c.darker());
                g.drawOval(f * w + w / 2 - r, h - 10 - r, 2 * r, 2 * r);
            }
            save(im, String.format("effect01%03d.png", e + 1));
        }
        // window frame: 9 tiles of 16x16 (corners, edges, inside), a light line on the outer sides
        BufferedImage wf = new BufferedImage(144, 16, BufferedImage.TYPE_INT_ARGB);
        g = wf.createGraphics();
        for (int k = 0; k < 9; k++) {
            g.setColor(new Color(0x20, 0x20, 0x70));
            g.fillRect(k * 16, 0, 16, 16);
            g.setColor(new Color(0xd0, 0xd0, 0xf0));
            int col = k % 3, row = k / 3;
            if (row == 0) g.fillRect(k * 16, 1, 16, 2);
            if (row == 2) g.fillRect(k * 16, 13, 16, 2);
            if (col == 0) g.fillRect(k * 16 + 1, 0, 2, 16);
            if (col == 2) g.fillRect(k * 16 + 13, 0, 2, 16);
        }
        ImageIO.write(wf, "png", new File(RES + "/images/system/window_frame.png"));
        // name plate for a text window's label, and the face icon in it
        BufferedImage plate = new BufferedImage(72, 20, BufferedImage.TYPE_INT_ARGB);
        box(plate.createGraphics(), 0, 0, 72, 20, new Color(0x60, 0x40, 0x20));
        save(plate, "window_name.png");
        BufferedImage face = new BufferedImage(14, 14, BufferedImage.TYPE_INT_ARGB);
        box(face.createGraphics(), 0, 0, 14, 14, new Color(0xf0, 0xc8, 0xa0));
        save(face, "face01.png");
    }

    /** A plain box with a 1px darker border. */
    static void box(Graphics2D g, int x, int y, int w, int h, Color c) {
        g.setColor(c.darker());
        g.fillRect(x, y, w, h);
        g.setColor(c);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    static void save(BufferedImage im, String name) throws IOException {
        ImageIO.write(im, "png", new File(RES + "/images/" + name));
    }
}
