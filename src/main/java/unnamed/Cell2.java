package unnamed;

/** One cell of a sheet: a tile of a tile set and its orientation. */
public final class Cell2 {
    int tileSetIndex;
    int tileIndex;
    int orientation;
}
