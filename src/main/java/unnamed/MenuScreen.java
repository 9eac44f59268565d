package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Menu of at most three items (visibleItems and rowY hold three) whose entries are hidden while
 * their unlock id is not yet set.
 */
public final class MenuScreen extends Screen
{
	private int cancelItem;

	private int alignment;

	private String[] labels;

	private int[] enabledFlags;

	private Vector[] actions = new Vector[3];

	MenuScreen(int alignment, Vector first, Vector second, Vector third, String[] labels, int[] enabledFlags, int numItems, int cancelItem)
	{
		this.alignment = alignment;
		this.actions[0] = first;
		this.actions[1] = second;
		this.actions[2] = third;
		this.labels = labels;
		this.enabledFlags = enabledFlags;
		this.cancelItem = cancelItem;
		this.kind = 19;
		return;
	}

	final void runMenu(Flags flags)
	{
		// cancelIndex counts only visible items, so each hidden item before it shifts it down.
		// Example: flags {0,2,0} with item 1 locked and cancelItem 2 gives visibleItems {0,2}
		// and cancelIndex 1.
		int cancelIndex = this.cancelItem;
		int[] visibleItems = new int[3];
		int itemCount = 3;
		int visibleCount = 0;
		int cursor;
		// trailing empty labels are not part of the menu
		for (; labels[itemCount - 1].equals(""); itemCount --);
		// enabledFlags holds a 1-based unlock id per item, 0 means always enabled
		for (int i = 0; i < itemCount ; i++)
			if (enabledFlags[i] == 0 || Game.instance.progress.switches[enabledFlags[i] - 1])
			{
				visibleItems[visibleCount ++] = i;
			}
			else
			{
				// If the cancel item itself is hidden, no visible item cancels.
				if (visibleCount == cancelIndex) cancelIndex = -1;
				else if (cancelIndex > visibleCount)
					cancelIndex --;
			}
		cursor = 0;
		int menuY = 0;
		// The frame is itemCount+2 frame-tile rows high and counts hidden items too.
		int menuHeight = (Game.instance.frameLayer.getHeight() * (itemCount + 2));
		switch (this.alignment)
		{
			case 0:  menuY = 0;
				break;
			case 1:  menuY = (TitleCanvas.screenHeight - menuHeight) / 2;
				break;
			case 2:  menuY = (TitleCanvas.screenHeight - menuHeight);
				break;
		}
		int[] rowY = new int[3];
		rowY[0] = (TitleCanvas.lineHeight * 0 + 5 + menuY);
		rowY[1] = (TitleCanvas.lineHeight * 1 + 5 + menuY);
		rowY[2] = (TitleCanvas.lineHeight * 2 + 5 + menuY);
		
		int textX = Game.instance.cursorLayer.getWidth() + 4;
		int keys;
		for (;;)
		{
			Game.instance.renderFrame();
			TextWindow.drawTiledFrame(0, menuY, TitleCanvas.screenWidth, menuHeight, Game.instance.frameLayer);
			Game.instance.graphics.setColor(TitleCanvas.menuBackColor);
			// The switch compares the whole key state, so a move registers only when that key is
			// the only one held.
			keys = Game.instance.gameCanvas.getKeyStates();
			for (int i = 0; i < visibleCount ; i++)
			{
				if (labels[visibleItems[i]].equals("")) continue;
				if (cursor == i)
				{
					Game.instance.cursorLayer.setPosition(0, rowY[i]);
					Game.instance.cursorLayer.paint(Game.instance.graphics);
				}
				Game.instance.graphics.drawString(labels[visibleItems[i]], textX, rowY[i], 0);
			}
			switch (keys)
			{
				case GameCanvas.UP_PRESSED:
					cursor --;
					if (cursor < 0)
						cursor = (visibleCount - 1);
					break;
				case GameCanvas.DOWN_PRESSED:
					cursor++;
					// Down wraps from the last visible item back to 0, and up wraps from 0 to the
					// last.
					cursor %= visibleCount;
					break;
			}
			if (keys == GameCanvas.FIRE_PRESSED) break;
			TitleCanvas.sleep(100);
			Game.instance.gameCanvas.flushGraphics();
		}
		TitleCanvas.waitKeysReleased(Game.instance.gameCanvas);
		// Confirming the cancel item or an item with no action list runs nothing.
		if (cursor != cancelIndex && actions[visibleItems[cursor]] != null)
		{
			flags.runActions(actions[visibleItems[cursor]]);
			return;
		}
	}
}
