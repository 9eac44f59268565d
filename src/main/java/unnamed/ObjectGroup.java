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
      // The event's cell follows its id. Reads must stay in int, byte, byte order.
      byte x = stream.readByte();
      byte y = stream.readByte();
      this.frame = new Frame(level);
      this.frame.init(x, y);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void updatePages(boolean done) {
    // Walks the pages from last to first until one of them returns true.
    for (int index = this.pages.size() - 1; index >= 0; index--) {
      if (((KillableEntity) this.pages.elementAt(index)).update(done)) {
        break;
      }
    }
  }

  Vector pages = new Vector();
  int activePage = -1;
}
