package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** An animation layer: a sheet played over the sprites. Stream order: int sheet id, 0 for none. */
public final class Layer2 {
    Level2 sheet;

    Layer2(DataInputStream stream) throws IOException {
        int id = stream.readInt();
        if (id > 0) {
            sheet = Level2.load(id, "/file/newsprite/");
        }
    }
}
