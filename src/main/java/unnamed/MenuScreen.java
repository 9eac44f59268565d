package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Menu of at most three items (IndexMapping and ya hold three) whose entries are hidden while
 * their unlock id is not yet set.
 */
public final class MenuScreen extends Screen
{
	private int defaultIndex;

	private int alignment;

	private String[] labels;

	private int[] enabledFlags;

	private Vector[] actions = new Vector[3];

	MenuScreen(int align, Vector a1, Vector a2, Vector a3, String[] arr_string, int[] ia, int numItems, int selectedIndex)
	{
		this.alignment = align;
		this.actions[0] = a1;
		this.actions[1] = a2;
		this.actions[2] = a3;
		this.labels = arr_string;
		this.enabledFlags = ia;
		this.defaultIndex = selectedIndex;
		this.kind = 19;
		return;
	}

	final void runMenu(Flags flags)
	{
		// cancelIndex counts only visible items, so each hidden item before it shifts it down.
		// Example: flags {0,2,0} with item 1 locked and defaultIndex 2 gives IndexMapping {0,2}
		// and cancelIndex 1.
		int cancelIndex = this.defaultIndex;
		int[] IndexMapping = new int[3];
		int vn = 3;
		int newnumItems = 0;
		int actionsIndex;
		// trailing empty labels are not part of the menu
		for (; labels[vn - 1].equals(""); vn --);
		// enabledFlags holds a 1-based unlock id per item, 0 means always enabled
		for (int i = 0; i < vn ; i++)
			if (enabledFlags[i] == 0 || Game.instance.progress.switches[enabledFlags[i] - 1])
			{
				IndexMapping[newnumItems ++] = i;
			}
			else
			{
				// If the default item itself is hidden, no visible item cancels.
				if (newnumItems == cancelIndex) cancelIndex = -1;
				else if (cancelIndex > newnumItems)
					cancelIndex --;
			}
		actionsIndex = 0;
		int var_MenuY = 0;
		// The frame is vn+2 frame-tile rows high and counts hidden items too.
		int var_MenuH = (Game.instance.frameLayer.getHeight() * (vn + 2));
		switch (this.alignment)
		{
			case 0:  var_MenuY = 0;
				break;
			case 1:  var_MenuY = (TitleCanvas.screenHeight - var_MenuH) / 2;
				break;
			case 2:  var_MenuY = (TitleCanvas.screenHeight - var_MenuH);
				break;
		}
		int[] ya = new int[3];
		ya[0] = (TitleCanvas.lineHeight * 0 + 5 + var_MenuY);
		ya[1] = (TitleCanvas.lineHeight * 1 + 5 + var_MenuY);
		ya[2] = (TitleCanvas.lineHeight * 2 + 5 + var_MenuY);
		
		int var_StringX = Game.instance.cursorLayer.getWidth() + 4;
		int eventInfo;
		for (;;)
		{
			Game.instance.clearFrame();
			TextWindow.drawTiledFrame(0, var_MenuY, TitleCanvas.screenWidth, var_MenuH, Game.instance.frameLayer);
			Game.instance.graphics.setColor(TitleCanvas.menuBackColor);
			// The switch compares the whole key state, so a move registers only when that key is
			// the only one held.
			eventInfo = Game.instance.gameCanvas.getKeyStates();
			for (int i = 0; i < newnumItems ; i++)
			{
				if (labels[IndexMapping[i]].equals("")) continue;
				if (actionsIndex == i)
				{
					Game.instance.cursorLayer.setPosition(0, ya[i]);
					Game.instance.cursorLayer.paint(Game.instance.graphics);
				}
				Game.instance.graphics.drawString(labels[IndexMapping[i]], var_StringX, ya[i], 0);
			}
			switch (eventInfo)
			{
				case GameCanvas.UP_PRESSED:
					actionsIndex --;
					if (actionsIndex < 0)
						actionsIndex = (newnumItems - 1);
					break;
				case GameCanvas.DOWN_PRESSED:
					actionsIndex++;
					// Down wraps from the last visible item back to 0, and up wraps from 0 to the
					// last.
					actionsIndex %= newnumItems;
					break;
			}
			if (eventInfo == GameCanvas.FIRE_PRESSED) break;
			TitleCanvas.sleep(100);
			Game.instance.gameCanvas.flushGraphics();
		}
		TitleCanvas.waitKeysReleased(Game.instance.gameCanvas);
		// Confirming the cancel item or an item with no action list runs nothing.
		if (actionsIndex != cancelIndex && actions[IndexMapping[actionsIndex]] != null)
		{
			flags.runActions(actions[IndexMapping[actionsIndex]]);
			return;
		}
	}
}
