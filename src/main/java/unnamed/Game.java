package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/** The map engine: loads the map, walks the player, runs events. */
public final class Game {

    public static Game instance;

    GameCanvas gameCanvas;
    Graphics graphics;
    Sprite cursorLayer;
    int[] pixels;
    AnimationData progress;
    Sprite frameLayer;
    int frameHeight;
    int fillColor;
    Flags flags;
    Level level;
    Actor player;
    DataInputStream dataStream;
    int cameraX;
    int cameraY;
    Sprite effectSprite;
    int effectX;
    int effectY;
    boolean keepAlive;
    int[] effectFrames;

    Game(GameCanvas canvas, Graphics graphics, Sprite cursorSprite, int[] pixelBuffer, AnimationData saveData) {
        instance = this;
        this.gameCanvas = canvas;
        this.graphics = graphics;
        this.cursorLayer = cursorSprite;
        this.pixels = pixelBuffer;
        this.progress = saveData;
    }

    final void run() {
    }

    final void clearFrame() {
    }

    final void updateGame() {
    }
}
