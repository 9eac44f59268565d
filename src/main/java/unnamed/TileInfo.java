package unnamed;

/** A rectangle of a tile set image. */
public final class TileInfo {
    int srcX;
    int srcY;
    int width;
    int height;
}
