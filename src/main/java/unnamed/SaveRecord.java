package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Record 8 of a save: the player's place and the music. */
public final class SaveRecord {
    String imageName;
    int spriteId;
    byte level;
    byte rank;
    byte kind;
    byte tileSet;
    byte tint;
    String savedName;

    SaveRecord() {
    }

    SaveRecord(String imageName, int spriteId, byte level, byte rank, byte kind, byte tileSet, byte tint, String savedName) {
        this.imageName = imageName;
        this.spriteId = spriteId;
        this.level = level;
        this.rank = rank;
        this.kind = kind;
        this.tileSet = tileSet;
        this.tint = tint;
        this.savedName = savedName;
    }

    /** The fields in the order TitleCanvas.loadSaveData reads them back. */
    final byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(imageName);
            out.writeInt(spriteId);
            out.writeByte(level);
            out.writeByte(rank);
            out.writeByte(kind);
            out.writeByte(tileSet);
            out.writeByte(tint);
            out.writeUTF(savedName);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }
}
