// Writes the title's sample data: /text/set, the placeholder title and save-bar images and the silent
// placeholder music.
// Run from the project root: java tools/TitleData.java
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;

public class TitleData {
    static final String RES = "src/main/resources";

    public static void main(String[] args) throws Exception {
        new File(RES + "/text").mkdirs();
        new File(RES + "/images/system").mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(RES + "/text/set"))) {
            out.writeInt(176);          // logical screen width
            out.writeInt(200);          // logical screen height
            out.writeByte(0);           // key layout: soft keys -6 / -7
            out.writeBoolean(true);     // sound
            out.writeBoolean(false);    // vibration
            out.writeBoolean(false);    // unnamed flag
            out.writeBoolean(false);    // medium font
            out.writeUTF("zh");
            out.writeUTF("TW");
            int[] colors = {0xffffff, 0xffffff, 0x000000, 0xffffff, 0xffcc33, 0xff3333, 0x202060, 0xffffff, 0xc0c0c0};
            for (int c : colors) out.writeInt(c);
        }
        frames("title_background", 176, 200, 1, new Color(0x20, 0x30, 0x60));
        frames("title_cursor", 10, 10, 1, new Color(0xff, 0xcc, 0x33));
        frames("title_pushanykey", 120, 14, 1, new Color(0xe0, 0xe0, 0xe0));
        frames("info_savebar", 104, 24, 1, new Color(0x40, 0x40, 0x40));
        frames("info_savebar_ok", 104, 24, 1, new Color(0x30, 0xa0, 0x30));
        frames("info_bar_orange", 2, 6, 3, new Color(0xff, 0x99, 0x00));
        // the tracks the code asks for, then those of the sample map and troops
        String[] tracks = {"system_title", "system_victory", "system_lvup", "map_field", "battle_normal", "battle_boss", "se_heal"};
        new File(RES + "/sound").mkdirs();
        for (String track : tracks) silence(track);
    }

    /** A MIDI file of one track: the tempo (120 a minute), two bars of rest (768 ticks), the end. */
    static void silence(String name) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(RES + "/sound/" + name + ".mid"))) {
            out.writeBytes("MThd");
            out.writeInt(6);
            out.writeShort(0);          // format 0
            out.writeShort(1);          // one track
            out.writeShort(96);         // ticks a quarter note
            out.writeBytes("MTrk");
            out.writeInt(12);
            out.write(new byte[] {0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20});
            out.write(new byte[] {(byte) 0x86, 0, (byte) 0xff, 0x2f, 0});
        }
    }

    /** A row of plain frames, each a shade of the colour with a darker 1px border. */
    static void frames(String name, int w, int h, int count, Color color) throws Exception {
        BufferedImage img = new BufferedImage(w * count, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < count; i++) {
            Color c = color;
            for (int k = 0; k < i; k++) c = c.darker();
            g.setColor(c.darker());
            g.fillRect(i * w, 0, w, h);
            g.setColor(c);
            g.fillRect(i * w + 1, 1, w - 2, h - 2);
        }
        g.dispose();
        ImageIO.write(img, "png", new File(RES + "/images/system/" + name + ".png"));
    }
}
