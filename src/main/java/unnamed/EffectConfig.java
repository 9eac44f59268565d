package unnamed;

/** A map effect: its image, cell offsets and per-frame delays. */
public final class EffectConfig {
    String imageName;
    int cellX;
    int cellY;
    int frameCount;
    int[] frameTimes;

    EffectConfig(String imageName, int cellX, int cellY, int frameCount, int[] frameTimes) {
        this.imageName = imageName;
        this.cellX = cellX;
        this.cellY = cellY;
        this.frameCount = frameCount;
        this.frameTimes = frameTimes;
    }
}
