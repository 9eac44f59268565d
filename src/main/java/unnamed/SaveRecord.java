/*
 * Holds the player's image name, map id, cell, facing, speeds and the music name. toBytes writes
 * them through a DataOutputStream into one array: a UTF string, an int, five bytes and a second
 * UTF string.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Record 8 of a save: the player's place and the music. */
public final class SaveRecord {
    String imageName;
    int mapId;
    byte cellY;
    byte cellX;
    byte facing;
    byte speedX;
    byte speedY;
    String savedName;

    SaveRecord() {
    }

    SaveRecord(String imageName, int mapId, byte cellY, byte cellX, byte facing, byte speedX, byte speedY, String savedName) {
        this.imageName = imageName;
        this.mapId = mapId;
        this.cellY = cellY;
        this.cellX = cellX;
        this.facing = facing;
        this.speedX = speedX;
        this.speedY = speedY;
        this.savedName = savedName;
    }

    /** The fields in the order TitleCanvas.loadSaveData reads them back. */
    final byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // writeUTF puts a two-byte length before each string, so the reader must call readUTF
            // at this same place in the order.
            out.writeUTF(imageName);
            out.writeInt(mapId);
            out.writeByte(cellY);
            out.writeByte(cellX);
            out.writeByte(facing);
            out.writeByte(speedX);
            out.writeByte(speedY);
            out.writeUTF(savedName);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException, which is only printed, the array holds just what was written
        // before it.
        return bytes.toByteArray();
    }
}
