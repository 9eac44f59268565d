package unnamed;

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

    final byte[] toBytes() {
        return null;
    }
}
