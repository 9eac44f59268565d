package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads troops and their events from /text/troop&lt;id&gt;. Stream order: a byte enemy count and
 * per enemy int id, x, y; background file; music name; noEscape; a byte event count and per event
 * byte trigger, int value, int percent and a byte command count of commands, each byte type, int
 * actorId, boolean all, int amount, int enemyIndex, boolean increase, int newActorId, UTF skillId,
 * int stat, int stateId, int index, UTF text.
 */
public final class BattleDataLoader {

    /** {int[] {count, id, x, y...}, background, music}; also sets the battle's noEscape. */
    final Vector loadTroop(int groupId) {
        Vector troop = new Vector();
        DataInputStream s = open(groupId);
        try {
            int count = s.readByte();
            int[] layout = new int[1 + count * 3];
            layout[0] = count;
            for (int i = 1; i < layout.length; i++) {
                layout[i] = s.readInt();
            }
            troop.addElement(layout);
            troop.addElement(s.readUTF());
            troop.addElement(s.readUTF());
            BattleScene.instance.noEscape = s.readBoolean();
            s.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return troop;
    }

    final Vector loadEvents(int groupId) {
        Vector events = new Vector();
        DataInputStream s = open(groupId);
        try {
            int count = s.readByte();
            for (int i = 0; i < count * 3; i++) {
                s.readInt();
            }
            s.readUTF();
            s.readUTF();
            s.readBoolean();
            count = s.readByte();
            for (int i = 0; i < count; i++) {
                BattleEvent event = new BattleEvent();
                event.trigger = s.readByte();
                event.value = s.readInt();
                event.percent = s.readInt();
                int commands = s.readByte();
                for (int j = 0; j < commands; j++) {
                    BattleCommand c = new BattleCommand();
                    c.scene = BattleScene.instance;
                    c.type = s.readByte();
                    c.actorId = s.readInt();
                    c.all = s.readBoolean();
                    c.amount = s.readInt();
                    c.enemyIndex = s.readInt();
                    c.increase = s.readBoolean();
                    c.newActorId = s.readInt();
                    c.skillId = s.readUTF();
                    c.stat = s.readInt();
                    c.stateId = s.readInt();
                    c.index = s.readInt();
                    c.text = s.readUTF();
                    event.commands.addElement(c);
                }
                events.addElement(event);
            }
            s.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return events;
    }

    private DataInputStream open(int groupId) {
        InputStream in = getClass().getResourceAsStream(new StringBuffer().append("/text/troop")
                .append(groupId).toString());
        return new DataInputStream(in);
    }
}
