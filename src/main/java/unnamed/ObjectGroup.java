package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ObjectGroup {

  int id;
  Frame frame;

  public ObjectGroup(Level level) {
    DataInputStream stream = Game.instance.dataStream;
    try {
      this.id = stream.readInt();
      // This local byte shadows the field: this.id keeps the int read first, and the byte goes to
      // Frame.init. Reads must stay in int, byte, byte order.
      byte id = stream.readByte();
      byte flags = stream.readByte();
      this.frame = new Frame(level);
      this.frame.init(id, flags);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void updateItems(boolean bonusMode) {
    // Walks the items from last to first until one of them returns true.
    for (int index = this.items.size() - 1; index >= 0; index--) {
      if (((KillableEntity) this.items.elementAt(index)).update(bonusMode)) {
        break;
      }
    }
  }

  Vector items = new Vector();
  int lastIndex = -1;
}
