package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpawnRule extends Screen {

    int startTick;
    byte mode;
    byte layer;
    byte priority;
    boolean hidden;
    boolean repeat;
    boolean enabled;

    /**
     * Reads ten bytes: an int, three bytes, then three booleans. After a read error the remaining
     * fields keep their defaults.
     */
    SpawnRule(DataInputStream stream) {
        super();
        super.kind = 0;
        try {
            startTick = stream.readInt();
            mode = stream.readByte();
            layer = stream.readByte();
            priority = stream.readByte();
            hidden = stream.readBoolean();
            repeat = stream.readBoolean();
            enabled = stream.readBoolean();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }
}
