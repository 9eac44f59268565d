/*
 * Holds shared screen effects drawn through the game's single Graphics and canvas: an upward text
 * scroll that any key stops, and five-step fades. The fades stack copies of a screen-sized ARGB
 * pixel buffer filled with the game's fill color. The buffer is refilled only when its first pixel
 * differs, so it is reused between calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {

	public static void scrollText(String[] lines)
	{
		// Waits for held keys to be released first, otherwise the key that opened the scroll would
		// end it at once.
		TitleCanvas.waitKeysReleased(Game.instance.gameCanvas);
		int lineHeight = TitleCanvas.lineHeight;
		int numLines = lines.length;
		// Scrolling ends once the last line is above the top. Example: 10-pixel lines and 5
		// strings give endY = -50, so 250 one-pixel steps.
		int endY = -lineHeight * numLines;
		int y = 200;
		int keys;
		while (y > endY)
		{
			TitleCanvas.fillScreen(Game.instance.graphics, 0);
			Game.instance.graphics.setColor(16777215);
			for (int i = 0; i < numLines; i++)
				Game.instance.graphics.drawString(lines[i], TitleCanvas.offsetX + TitleCanvas.charWidth, (TitleCanvas.offsetY + lineHeight * i + y), 0);
			Game.instance.graphics.setColor(0);
			// Black bars cover everything above offsetY+15 and from offsetY+185 down, so lines
			// show only inside that band.
			Game.instance.graphics.fillRect(TitleCanvas.offsetX, 0, 176, TitleCanvas.offsetY + 15);
			Game.instance.graphics.fillRect(TitleCanvas.offsetX, TitleCanvas.offsetY + 200 - 15, 176, TitleCanvas.offsetY + 15 + TitleCanvas.canvasHeight - TitleCanvas.screenHeight);
			TitleCanvas.clearBottomBar(Game.instance.graphics);
			y -= 1;
			Game.instance.gameCanvas.flushGraphics();
			keys = Game.instance.gameCanvas.getKeyStates();
			if (keys != 0) break;
			TitleCanvas.sleep(20);
		}
		MusicPlayer.stop(false, 0);
		TitleCanvas.sleep(2000);
	}

	byte kind;

	static StringBuffer buffer = new StringBuffer();

	public static void fadeIn(int color)
	{
		fillArray(Game.instance.pixels, Game.instance.fillColor);
		for (int i = 0; i < 5; i++)
		{
			Game.instance.renderFrame();
			// Step i draws 5-i copies, so the overlay thins from five layers to one before the
			// plain frame is shown.
			for (int copy = i; copy < 5; copy++)
				drawBuffer(Game.instance.graphics, Game.instance.pixels);
			Game.instance.gameCanvas.flushGraphics();
			TitleCanvas.sleep(33);
		}
		Game.instance.renderFrame();
		Game.instance.gameCanvas.flushGraphics();
		return;
	}

	public static void fadeOut(int color)
	{
		fillArray(Game.instance.pixels, Game.instance.fillColor);
		for (int i = 0; i < 5; i++)
		{
			// No frame is redrawn between steps, so the copies pile up on the canvas, 0+1+2+3+4 =
			// 10 in all, before the screen is cleared to black.
			for (int copy = 0; copy < i; copy++)
				drawBuffer(Game.instance.graphics, Game.instance.pixels);
			Game.instance.gameCanvas.flushGraphics();
			TitleCanvas.sleep(33);
		}
		TitleCanvas.fillScreen(Game.instance.graphics, 0);
		Game.instance.gameCanvas.flushGraphics();
		return;
	}

	public static void fillArray(int[] pixels, int color)
	{
		if (pixels[0] == color) return;
		for (int i = pixels.length - 1; i >= 0; i--)
			pixels[i] = color;
		return;
	}

	public static void drawBuffer(Graphics graphics, int[] pixels)
	{
		graphics.drawRGB(pixels, 0, 0, 0, 0, TitleCanvas.screenWidth, TitleCanvas.screenHeight, true);
		return;
	}

}
