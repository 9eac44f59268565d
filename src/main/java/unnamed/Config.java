/*
 * Shows the title's settings menu and changes the sound settings from it. Each pass of the loop
 * redraws the three lines with the chosen one highlighted and the cursor beside it, then reads the
 * keys once. A key either moves the choice, leaves, or changes a setting through SoundConfig.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/** The title's settings menu: music on or off, volume, back to the menu. */
public final class Config {
    private Sprite cursor;
    private TitleCanvas canvas;
    private Graphics graphics;

    Config(Sprite cursor, TitleCanvas canvas, Graphics graphics) {
        this.cursor = cursor;
        this.canvas = canvas;
        this.graphics = graphics;
    }

    /** Runs until back is chosen or -7 / * is pressed; left, right or FIRE change a setting. */
    final void open() {
        int index = 0;
        // Waits for keys to be released, so the key that opened the menu is not read as a choice.
        TitleCanvas.waitKeysReleased(canvas);
        for (;;) {
            // Rebuilt on each pass, so a toggled setting or a new volume shows at once.
            String[] lines = {SoundConfig.settingLine(0), SoundConfig.settingLine(1), GameText.backToMenuLabel()};
            int x = TitleCanvas.offsetX + (TitleCanvas.screenWidth - TitleCanvas.charWidth * 6) / 2;
            int y = TitleCanvas.offsetY + 70;
            TitleCanvas.fillScreen(graphics, 0);
            for (int i = 0; i < lines.length; i++) {
                graphics.setColor(i == index ? TitleCanvas.highlightColor : TitleCanvas.menuTextColor);
                graphics.drawString(lines[i], x, y + TitleCanvas.lineHeight * i, 20);
            }
            cursor.setPosition(x - cursor.getWidth() - 2, y + TitleCanvas.lineHeight * index + 3);
            cursor.paint(graphics);
            TitleCanvas.clearBottomBar(graphics);
            canvas.flushGraphics();
            int keys = canvas.getKeyStates();
            // Keys are compared with ==, so holding two keys does nothing. UP adds 2 mod 3 to wrap
            // backwards, for example from 0 to 2.
            if (keys == GameCanvas.UP_PRESSED)
                index = (index + 2) % 3;
            else if (keys == GameCanvas.DOWN_PRESSED)
                index = (index + 1) % 3;
            else if (keys == -7 || keys == GameCanvas.KEY_STAR || (index == 2 && keys == GameCanvas.FIRE_PRESSED))
                break;
            else if (keys == GameCanvas.LEFT_PRESSED || keys == GameCanvas.RIGHT_PRESSED || keys == GameCanvas.FIRE_PRESSED) {
                if (index == 0) {
                    SoundConfig.musicOn = !SoundConfig.musicOn;
                    MusicPlayer.resume();
                } else {
                    // LEFT lowers the volume by one step; RIGHT or FIRE raise it.
                    SoundConfig.changeVolume(keys == GameCanvas.LEFT_PRESSED ? -1 : 1);
                }
            }
            // Paces the loop, so a held key moves one step per 150 ms.
            TitleCanvas.sleep(150);
        }
        TitleCanvas.waitKeysReleased(canvas);
    }
}
