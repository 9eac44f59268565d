/*
 * Holds one rule record of screen kind 0. It is read from a stream as an int, three bytes and
 * three booleans, in declared field order; on a read error the trace is printed and unread fields
 * keep their defaults.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpawnRule extends Screen {

    int switchIndex;
    byte trigger;
    byte layer;
    byte sheetId;
    boolean hidden;
    boolean repeat;
    boolean enabled;

    SpawnRule(DataInputStream stream) {
        super();
        super.kind = 0;
        try {
            switchIndex = stream.readInt();
            trigger = stream.readByte();
            layer = stream.readByte();
            sheetId = stream.readByte();
            hidden = stream.readBoolean();
            repeat = stream.readBoolean();
            enabled = stream.readBoolean();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }
}
