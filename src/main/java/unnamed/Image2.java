package unnamed;

/** An overlay image, by id. */
public final class Image2 {
    int id;

    static Image2 create(int id) { return null; }
}
