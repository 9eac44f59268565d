// Writes the battle data (/text/skill, item, gear, state, actor1-5, troop1-3 and the monsters
// /text/101-103) and the battle's placeholder images (/images/system/battle_*.png and the rest,
// portraits and backgrounds). Run from the project root: java tools/BattleData.java
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Each data method points the shared stream at a new file through open, writes one fixed record
 * layout, and closes it before the next open. images() draws frame strips and never touches the
 * stream. The directories are made first because FileOutputStream and ImageIO cannot create
 * missing folders.
 */
public class BattleData {
    static final String RES = "src/main/resources";
    /**
     * The one stream every write helper uses. Each open replaces it, so a writer must finish and
     * close its file before calling open again.
     */
    static DataOutputStream out;

    public static void main(String[] args) throws Exception {
        new File(RES + "/text").mkdirs();
        // This also creates images/ itself as a parent, which is where portrait() and background()
        // write.
        new File(RES + "/images/system").mkdirs();
        skills();
        items();
        stateTable();
        monsters();
        actors();
        troops();
        images();
    }

    static void open(String name) throws IOException {
        // FileOutputStream truncates an existing file, so each run rewrites the file from scratch.
        out = new DataOutputStream(new FileOutputStream(RES + "/text/" + name));
    }

    static void ints(int... values) throws IOException {
        for (int v : values) out.writeInt(v);
    }

    /** A byte count, then the ints. */
    static void list(int... values) throws IOException {
        // The count is a single byte, and writeByte keeps only the low eight bits, so a list must
        // stay under 256 entries.
        out.writeByte(values.length);
        ints(values);
    }

    /** A byte count of {int state, byte rate} pairs. */
    static void states(int... pairs) throws IOException {
        // The array must have an even length. The count is floored, but an odd length would make
        // pairs[i + 1] run past the end. NONE writes only a zero count.
        out.writeByte(pairs.length / 2);
        for (int i = 0; i < pairs.length; i += 2) {
            out.writeInt(pairs[i]);
            out.writeByte(pairs[i + 1]);
        }
    }

    /**
     * A shared empty array that stands for an empty list or an empty pair set, so only a zero
     * count byte is written.
     */
    static final int[] NONE = {};

    // id, name, description, icon, mp, power (< 0 heals), target type, animation, hit colour (0 none), blend, added states
    static void skill(int id, String name, String text, int icon, int mp, int power, int target, int effect,
            int color, int blend, int... add) throws IOException {
        ints(id);
        out.writeUTF(name);
        out.writeUTF(text);
        ints(icon, mp, power, target, effect);
        // The flag comes from the colour, so 0 writes false. Either way the colour int is still
        // written, for example false then 0 for skill 1.
        out.writeBoolean(color != 0);
        ints(color, blend);
        states(add);
        // Skill records carry an empty removed-state list, so the reader always sees a zero count
        // here.
        out.writeByte(0);  // no removed states
    }

    static void skills() throws IOException {
        open("skill");
        // This count is written by hand, not derived. It must equal the number of skill calls
        // below (13), or the reader's record count and the data disagree. The same holds for 7
        // items, 2 gear and 3 states.
        out.writeShort(13);
        skill(1, "攻擊", "普通的攻擊", 0, 0, 8, 5, 2, 0, 0);
        skill(2, "爪擊", "用利爪攻擊", 0, 0, 6, 1, 3, 0, 0);
        skill(3, "火球", "以火焰灼燒一名敵人", 1, 5, 20, 5, 1, 0xffff6020, 1);
        skill(4, "雷擊", "以雷電攻擊全體敵人", 2, 8, 12, 6, 1, 0xffffff40, 1);
        skill(5, "治療", "回復一名隊友的體力", 3, 4, -30, 1, 1, 0xff40ff40, 1);
        skill(6, "群療", "回復全體隊友的體力", 3, 10, -20, 2, 1, 0xff40ff40, 1);
        skill(7, "復甦", "復活並回復全體隊友", 4, 12, -15, 4, 1, 0xff40ff40, 1);
        // The trailing varargs 3, 100 become one pair: state 3, which is the 150% speed row in the
        // state table, at rate 100.
        skill(8, "加速", "提升自己的速度", 5, 3, 0, 7, 1, 0, 0, 3, 100);
        skill(9, "麻痺針", "使一名敵人麻痺", 2, 4, 5, 5, 2, 0xffffff00, 0, 1, 100);
        skill(10, "毒霧", "使一名敵人中毒", 4, 0, 4, 1, 3, 0xffa040ff, 0, 2, 80);
        skill(11, "重擊", "重擊全體敵人", 0, 0, 30, 2, 3, 0, 0);
        skill(12, "自癒", "回復自己的體力", 3, 0, -20, 8, 1, 0xff40ff40, 1);
        skill(13, "突刺", "刺擊最前方的敵人", 1, 3, 15, 8, 2, 0, 0);
        out.close();
    }

    // id, name, description, icon, usage (0, 1 in battle), target type, HP, MP, excluded actors, added, removed states
    static void item(int id, String name, String text, int icon, int usage, int target, int hp, int mp,
            int[] excluded, int[] add, int[] remove) throws IOException {
        ints(id);
        out.writeUTF(name);
        out.writeUTF(text);
        ints(icon, usage, target, hp, mp);
        // Excluded actors are a counted int list, while added and removed states are pair lists
        // with byte rates. The two encodings differ, so they cannot be swapped.
        list(excluded);
        states(add);
        states(remove);
    }

    static void items() throws IOException {
        open("item");
        out.writeShort(7);
        item(1101, "藥草", "回復一名隊友50體力", 0, 0, 1, 50, 0, NONE, NONE, NONE);
        item(1102, "魔法水", "回復20法力,勇者不能用", 1, 0, 1, 0, 20, new int[]{1}, NONE, NONE);
        item(1103, "復活藥", "復活一名倒下的隊友", 2, 0, 3, 30, 0, NONE, NONE, NONE);
        item(1104, "炸彈", "炸傷全體敵人", 3, 1, 6, -25, 0, NONE, NONE, NONE);
        // Only the removed list is filled here: one pair, state 2 (the 10% turn-damage row) at
        // rate 100.
        item(1105, "聖水", "回復全體隊友30體力並解毒", 0, 0, 2, 30, 0, NONE, NONE, new int[]{2, 100});
        item(1106, "飛刀", "傷害一名敵人", 4, 1, 5, -30, 0, NONE, NONE, NONE);
        item(1107, "鑰匙", "打開門的鑰匙", 6, 2, 0, 0, 0, NONE, NONE, NONE);
        out.close();
        // Gear reuses the item record layout exactly, and it goes into its own file.
        open("gear");
        out.writeShort(2);
        item(1201, "銅劍", "普通的劍", 5, 3, 0, 0, 0, NONE, NONE, NONE);
        item(1202, "皮甲", "皮製的鎧甲", 6, 3, 0, 0, 0, NONE, NONE, NONE);
        out.close();
    }

    static void stateTable() throws IOException {
        open("state");
        out.writeShort(3);
        // id, icon frame, turns, turn damage (% max HP), max HP %, max MP %, speed %
        ints(1, 0, 2, 0, 100, 100, 100);   // paralysed: cannot move
        ints(2, 1, 4, 10, 100, 100, 100);  // poisoned
        ints(3, 2, 3, 0, 100, 100, 150);   // hasted
        out.close();
    }

    // In BattleScene.loadMonster's order. skills: {id, weight} x3 (-1 none); drops: {item, rate of 1000, switch one-based} x3
    static void monster(int id, int figure, int hit, String name, int level, int hp, int mp, int str, int def,
            int intel, int agi, int atk, int guard, int crit, int gold, int hitRate, int eva, int exp, int flee,
            int[] skills, int[] drops, int... immune) throws IOException {
        // The file is named by the bare id, for example /text/101.
        open(String.valueOf(id));
        ints(figure, hit);
        out.writeUTF(name);
        // hp and mp are each written twice, so the monster begins with its pool full.
        ints(level, hp, hp, mp, mp, str, def, intel, agi, atk, guard, crit, gold, hitRate, eva, exp, flee);
        // skills and drops have no count. The layout expects exactly 6 and 9 ints, and every call
        // below passes exactly those lengths.
        ints(skills);
        ints(drops);
        // Immunities are the only counted list here: count 0 for 101, {1} for 102 and {1, 2} for
        // 103.
        list(immune);
        out.close();
    }

    static void monsters() throws IOException {
        // Tracing the arrays: skill 2 has weight 70, skill 10 has weight 30, and the third slot is
        // -1, meaning none. The drops are item 1101 at 500 of 1000 with no switch, and item 1102
        // at 1000 of 1000 with switch 4.
        monster(101, 5, 6, "青蛙怪", 1, 30, 0, 6, 3, 2, 6, 2, 1, 5, 8, 90, 5, 12, 0,
                new int[]{2, 70, 10, 30, -1, 0}, new int[]{1101, 500, 0, 1102, 1000, 4, 0, 0, 0});
        monster(102, 5, 6, "蝙蝠", 1, 24, 0, 5, 2, 3, 12, 2, 1, 5, 6, 90, 10, 10, 5,
                new int[]{2, 60, 12, 40, -1, 0}, new int[]{1106, 300, 0, 0, 0, 0, 0, 0, 0}, 1);
        monster(103, 7, 8, "魔王", 5, 400, 50, 20, 15, 10, 30, 15, 10, 10, 100, 100, 0, 100, 0,
                new int[]{2, 50, 11, 50, -1, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0}, 1, 2);
    }

    static void actor(int id, String name, int figure, int hit, String portrait, boolean inParty, int hp, int mp,
            int str, int def, int intel, int agi, int magic, int[] frameSets, int[] skills, int[] gear,
            int[] growth, int... learn) throws IOException {
        open("actor" + id);
        out.writeUTF(name);
        ints(figure, hit);
        out.writeUTF(portrait);
        ints(2, 1);                // attack effect (the slash), default skill
        out.writeBoolean(inParty);
        ints(1, 10, 0);            // level, max level, exp
        // The same hp and mp go to both the max and current slots, so each actor starts full.
        ints(hp, mp, hp, mp);      // max HP, max MP, HP, MP
        ints(str, def, intel, agi, 95, 5, 10, 5, 3, magic);  // ... hit rate, evasion, critical rate, attack and guard power, magic power
        ints(2, 5, 3, 5, 5, 0, 0, 0, 3);  // magic defense, speed, wisdom, vitality, luck, resist, poison, gold, skill points
        // Each of these four arrays gets its own byte count. Every actor passes six gear slots and
        // nine growth values.
        list(frameSets);
        list(skills);
        list(gear);
        list(growth);
        // learn is written as a pair count followed by raw ints, so it must have an even length.
        // For actor 1, {2, 4, 3, 13} gives a count of 2 and then four ints. Actors 3 to 5 give
        // count 0.
        out.writeByte(learn.length / 2);
        ints(learn);
        out.close();
    }

    static void actors() throws IOException {
        // Gear 1201 and 1202 are the ids written to the gear file, and the portrait name matches
        // an image drawn in images().
        actor(1, "勇者", 1, 2, "battle_face01.png", true, 60, 15, 8, 6, 4, 10, 2, new int[]{2, 1},
                new int[]{3, 9}, new int[]{1201, 1202, 0, 0, 0, 0}, new int[]{12, 3, 2, 2, 1, 1, 1, 1, 1}, 2, 4, 3, 13);
        actor(2, "法師", 3, 4, "battle_face02.png", true, 42, 40, 4, 4, 12, 8, 6, new int[]{4, 3},
                new int[]{5, 6, 8}, new int[]{0, 0, 0, 0, 0, 0}, new int[]{8, 6, 1, 1, 1, 2, 1, 1, 2}, 2, 7);
        actor(3, "劍士", 1, 2, "battle_face01.png", false, 70, 10, 10, 8, 3, 9, 1, new int[]{2, 1},
                new int[]{13}, new int[]{0, 0, 0, 0, 0, 0}, new int[]{14, 2, 3, 2, 1, 1, 1, 1, 0});
        actor(4, "弓手", 3, 4, "battle_face02.png", false, 50, 20, 7, 5, 6, 14, 3, new int[]{4, 3},
                new int[]{3}, new int[]{0, 0, 0, 0, 0, 0}, new int[]{10, 3, 2, 1, 2, 1, 2, 1, 1});
        actor(5, "僧侶", 3, 4, "battle_face02.png", false, 45, 35, 5, 5, 10, 8, 5, new int[]{4, 3},
                new int[]{5, 7}, new int[]{0, 0, 0, 0, 0, 0}, new int[]{8, 5, 1, 1, 1, 2, 1, 1, 2});
    }

    // type, actorId, all, amount, enemyIndex, increase, newActorId, skillId, stat, stateId, index, text
    static void command(int type, int actor, boolean all, int amount, int enemy, boolean increase, String skill,
            int stat, int state, int index, String text) throws IOException {
        // Every command writes every field, even ones its type ignores, so each record keeps the
        // same shape whatever the type.
        out.writeByte(type);
        ints(actor);
        out.writeBoolean(all);
        ints(amount, enemy);
        out.writeBoolean(increase);
        // The newActorId slot from the layout is always 0. The skill id goes out as a UTF string,
        // for example "7".
        ints(0);
        out.writeUTF(skill);
        ints(stat, state, index);
        out.writeUTF(text);
    }

    /** enemies: {id, x, y} each, x and y on the 240 x 320 background. */
    static void troop(int id, int[] enemies, String background, String music, boolean noEscape, int events)
            throws IOException {
        // The file is left open on purpose: the caller writes exactly events event records after
        // this header and then closes it.
        open("troop" + id);
        // Enemies come as triples, so six ints give 2 enemies.
        out.writeByte(enemies.length / 3);
        ints(enemies);
        out.writeUTF(background);
        out.writeUTF(music);
        out.writeBoolean(noEscape);
        out.writeByte(events);
    }

    /**
     * The commands byte must match the number of command calls that follow before the next event.
     */
    static void event(int trigger, int value, int percent, int commands) throws IOException {
        out.writeByte(trigger);
        ints(value, percent);
        out.writeByte(commands);
    }

    static void troops() throws IOException {
        // 1: the map's event battle: two frogs, no escape, with events.
        troop(1, new int[]{101, 55, 105, 101, 85, 150}, "battle_bg01.png", "battle_normal.mid", true, 4);
        event(0, 0, 0, 1);                       // at the start
        command(10, 0, false, 0, 0, false, "", 0, 0, 0, "青蛙擋住了去路!");
        event(0, 2, 0, 12);                      // in round 2
        command(1, 0, false, 0, 0, true, "", 0, 0, 3, "");           // switch 3 on
        command(2, 0, false, 5, 0, true, "", 0, 0, 0, "");           // variable 0 + 5
        command(3, 0, false, 50, 0, true, "", 0, 0, 0, "");          // gold + 50
        command(6, 0, false, 1, 0, true, "", 0, 0, 1101, "");        // one more herb
        command(7, 0, true, 20, 0, true, "", 0, 0, 0, "");           // party HP + 20
        command(8, 0, true, 10, 0, true, "", 0, 0, 0, "");           // party MP + 10
        command(11, 0, false, 0, 0, false, "", 0, 0, 0, "se_heal.mid");
        command(20, 0, true, 1, 0, false, "", 0, 0, 0, "");          // animation 1 on all enemies
        command(15, 0, true, 5, 0, false, "", 0, 0, 0, "");          // enemies' HP - 5
        command(21, 0, false, 0, 0, false, "", 0, 0, 0, "battle_boss.mid");
        command(22, 0, false, 15, 0, false, "", 0, 0, 0, "");         // wait 15 frames
        command(10, 0, false, 0, 0, false, "", 0, 0, 0, "援軍趕到了!");
        event(1, 0, 50, 2);                      // first frog at half HP or less
        command(16, 0, false, 0, 0, true, "", 0, 2, 0, "");          // poisons it
        command(10, 0, false, 0, 0, false, "", 0, 0, 0, "青蛙中毒了!");
        event(2, 3, 0, 6);                       // once switch 3 is on
        command(4, 1, false, 2, 0, true, "", 5, 0, 0, "");           // actor 1 agility + 2
        command(4, 1, false, 5, 0, true, "", 1, 0, 0, "");           // actor 1 max MP + 5
        command(13, 0, false, 5, 0, true, "", 1, 0, 0, "");          // the first frog's max MP + 5
        command(12, 2, false, 0, 0, true, "7", 0, 0, 0, "");         // actor 2 learns skill 7
        command(17, 0, true, 0, 0, false, "", 0, 0, 0, "");          // party fully recovered
        command(10, 0, false, 0, 0, false, "", 0, 0, 0, "全員恢復了!");
        out.close();
        // 2: random encounter, weak and escapable.
        troop(2, new int[]{101, 60, 105, 102, 90, 150}, "battle_bg01.png", "battle_normal.mid", false, 0);
        out.close();
        // 3: the boss, no escape.
        troop(3, new int[]{103, 50, 105}, "battle_bg02.png", "battle_boss.mid", true, 0);
        out.close();
    }

    // ── images ────────────────────────────────────────────────────────

    interface Painter { void paint(Graphics2D g, int frame, int w, int h); }

    /**
     * Frames sit side by side in one strip. An 18 × 16 image with 5 frames becomes 90 × 16.
     */
    static void image(String path, int w, int h, int frames, Painter p) throws IOException {
        BufferedImage img = new BufferedImage(w * frames, h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < frames; i++) {
            Graphics2D g = img.createGraphics();
            // The translate and clip let each painter draw in local 0..w coordinates without
            // spilling into a neighbouring frame. A fresh Graphics per frame stops one frame's
            // transform from adding to the next.
            g.translate(i * w, 0);
            g.setClip(0, 0, w, h);
            p.paint(g, i, w, h);
            g.dispose();
        }
        ImageIO.write(img, "png", new File(RES + "/images/" + path));
    }

    static Painter box(int rgb) {
        return (g, f, w, h) -> {
            Color c = new Color(rgb);
            // Frame f darkens the colour f times, so frame 0 keeps the given colour.
            for (int k = 0; k < f; k++) c = c.darker();
            // Filling the whole box dark and then the inset lighter leaves a one-pixel border. For
            // a 4 × 3 bar the inner fill is 2 × 1.
            g.setColor(c.darker());
            g.fillRect(0, 0, w, h);
            g.setColor(c);
            g.fillRect(1, 1, w - 2, h - 2);
        };
    }

    /** A box with a letter per frame. */
    static Painter labels(int rgb, String... letters) {
        return (g, f, w, h) -> {
            // The box is always painted as frame 0, so label frames share one colour. Only the
            // letter changes, picked by f modulo the letter count.
            box(rgb).paint(g, 0, w, h);
            text(g, letters[f % letters.length], w, h, Color.WHITE, h - 4);
        };
    }

    static void text(Graphics2D g, String s, int w, int h, Color c, int size) {
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        g.setColor(c);
        int tw = g.getFontMetrics().stringWidth(s);
        // Text is centred by its measured width. The baseline works out for h 16 and size 12 as 16
        // − 2 − 1 = 13. A string wider than w gets a negative x and is cut by the frame clip.
        g.drawString(s, (w - tw) / 2, h - (h - size) / 2 - 1);
    }

    /** 3 x 5 digits, row by row, 3 bits a row. */
    static final int[][] DIGITS = {
        {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 3, 1, 7}, {5, 5, 7, 1, 1},
        {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /**
     * Ten frames, where frame f draws DIGITS[f].
     */
    static void digits(String name, int w, int h, int scale, int rgb) throws IOException {
        image("system/" + name, w, h, 10, (g, f, fw, fh) -> {
            // For 7 × 7 at scale 1, x0 = 2 and y0 = 1. For 7 × 10 at scale 2 both are 0, and the
            // shadow then reaches x 7, exactly the frame edge.
            int x0 = (fw - 3 * scale) / 2;
            int y0 = (fh - 5 * scale) / 2;
            // Pass 0 draws a black copy shifted one pixel right and down, and pass 1 draws the
            // colour over it, which leaves a drop shadow.
            for (int pass = 0; pass < 2; pass++) {
                g.setColor(pass == 0 ? Color.BLACK : new Color(rgb));
                for (int r = 0; r < 5; r++) {
                    for (int c = 0; c < 3; c++) {
                        // Column 0 reads the highest of the three bits, so a row value of 5 lights
                        // columns 0 and 2.
                        if ((DIGITS[f][r] >> (2 - c) & 1) != 0) {
                            g.fillRect(x0 + c * scale + (1 - pass), y0 + r * scale + (1 - pass), scale, scale);
                        }
                    }
                }
            }
        });
    }

    static void images() throws IOException {
        image("system/battle_menu_icon.png", 18, 16, 5, labels(0x806040, "A", "S", "I", "E", "R"));
        image("system/battle_menu_select.png", 13, 13, 2, (g, f, w, h) -> {
            g.setColor(f == 0 ? new Color(0xffe040) : new Color(0x907020));
            g.setStroke(new BasicStroke(2));
            // The 2-pixel stroke and the one-pixel inset keep the ring inside the 13-pixel frame.
            // Frame 0 is bright and frame 1 is dim.
            g.drawOval(1, 1, w - 3, h - 3);
        });
        image("system/battle_cursor.png", 15, 14, 2, (g, f, w, h) -> {
            g.setColor(Color.BLACK);
            // A full black triangle followed by a smaller inset one gives the cursor an outline.
            g.fillPolygon(new int[]{0, 15, 7}, new int[]{0, 0, 14}, 3);
            g.setColor(f == 0 ? Color.WHITE : new Color(0xffe040));
            g.fillPolygon(new int[]{2, 13, 7}, new int[]{1, 1, 11}, 3);
        });
        digits("number_s_red.png", 7, 7, 1, 0xff4040);
        digits("number_s_white.png", 7, 7, 1, 0xffffff);
        digits("number_s_blue.png", 7, 7, 1, 0x60a0ff);
        digits("number_m_green.png", 7, 10, 2, 0x40ff40);
        digits("number_m_white.png", 7, 10, 2, 0xffffff);
        digits("number_l_white.png", 9, 13, 2, 0xffff80);
        image("system/battle_miss.png", 28, 11, 1, labels(0x404040, "MISS"));
        image("system/battle_immune.png", 40, 11, 1, labels(0x405080, "IMMUNE"));
        image("system/battle_hbar.png", 40, 7, 1, box(0x303030));
        image("system/battle_hbar_hp.png", 4, 3, 1, box(0xe04040));
        image("system/battle_hbar_mp.png", 4, 3, 1, box(0x4080f0));
        image("system/battle_sys_top.png", 176, 18, 1, box(0x202040));
        image("system/state_icon.png", 15, 20, 3, labels(0x603060, "P", "D", "H"));
        image("system/item_icon.png", 13, 13, 7, labels(0x307030, "h", "m", "r", "b", "k", "w", "a"));
        image("system/skill_icon.png", 13, 13, 6, labels(0x303080, "a", "f", "t", "h", "v", "s"));
        image("system/info_updown.png", 15, 12, 2, (g, f, w, h) -> {
            g.setColor(Color.WHITE);
            // Frame 0 puts the tip at the top, and frame 1 puts it at the bottom.
            g.fillPolygon(new int[]{1, 14, 7}, f == 0 ? new int[]{11, 11, 1} : new int[]{1, 1, 11}, 3);
        });
        // These two names are the portrait strings that actors() writes.
        portrait("battle_face01.png", 0x3050d0);
        portrait("battle_face02.png", 0x9040c0);
        // These file names match the backgrounds named by the troops.
        background("battle_bg01.png", 0x406830, 0x6090d0);
        background("battle_bg02.png", 0x403030, 0x201828);
    }

    /** Frame 0 the lit portrait, frame 1 the dimmed one. */
    static void portrait(String name, int rgb) throws IOException {
        image(name, 41, 41, 2, (g, f, w, h) -> {
            // The dim frame darkens the colour twice and masks it to 24 bits, the same plain RGB
            // form frame 0 passes to box.
            box(f == 0 ? rgb : new Color(rgb).darker().darker().getRGB() & 0xffffff).paint(g, 0, w, h);
            g.setColor(f == 0 ? new Color(0xf0c090) : new Color(0x786048));
            g.fillOval(10, 6, 21, 24);
            g.setColor(Color.BLACK);
            g.fillRect(15, 15, 3, 3);
            g.fillRect(23, 15, 3, 3);
        });
    }

    /** 240 x 320 centred on the 176 x 200 screen: the field shows at y 60-200, the status panel at 200-260. */
    static void background(String name, int ground, int sky) throws IOException {
        image(name, 240, 320, 1, (g, f, w, h) -> {
            g.setColor(new Color(sky));
            // The sky fills y 0 to 99 and the ground fills 100 to 199.
            g.fillRect(0, 0, w, 100);
            g.setColor(new Color(ground));
            g.fillRect(0, 100, w, 100);
            g.setColor(new Color(ground).darker());
            // This draws lines at y 110, 128, 146, 164 and 182.
            for (int y = 110; y < 200; y += 18) g.drawLine(0, y, w, y);
            g.setColor(new Color(0x181820));
            // 198 + 122 = 320, so the dark panel runs to the bottom edge and covers the last two
            // ground rows.
            g.fillRect(0, 198, w, 122);
            g.setColor(new Color(0x8080a0));
            g.drawLine(0, 198, w, 198);
        });
    }
}
