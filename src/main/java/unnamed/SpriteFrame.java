package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame {
	public short regionId;
	public boolean mirrored;
	public int flags;
	public byte originX;
	public byte originY;

	private short[][] drawParts;

	private short[][] sourceRects;

	public SpriteFrame(java.io.DataInputStream dataIn)
	{
		this.readFrom(dataIn);
		return;
	}

	private void readFrom(java.io.DataInputStream dataIn)
	{
		try
		{
			this.regionId = dataIn.readShort();
			this.mirrored = dataIn.readBoolean();
			this.flags = dataIn.readInt();
			this.originX = dataIn.readByte();
			this.originY = dataIn.readByte();
			// The record is a short, a boolean, an int and two bytes, then count×4 shorts of
			// rectangles, then count×3 shorts of cell index, x and y.
			int count = dataIn.readShort();
			this.sourceRects = new short[count][4];
			int i = 0;
			while (i < this.sourceRects.length)
			{
				int i1 = 0;
				while (i1 < 4)
				{
					this.sourceRects[i][i1] = dataIn.readShort();
					i1 ++;
				}
				i ++;
			}
			count = dataIn.readShort();
			this.drawParts = new short[count][2 + 1];
			i = 0;
			while (i < this.drawParts.length)
			{
				this.drawParts[i][0] = dataIn.readShort();
				this.drawParts[i][1] = dataIn.readShort();
				this.drawParts[i][2] = dataIn.readShort();
				i ++;
			}
		}
		catch (java.io.IOException what)
		{
			// A read failure leaves the later fields unset.
			what.printStackTrace();
		}
		return;
	}

	final void drawFrame(Graphics gfx, Level2 level2, int x, int y, int i)
	{
		// Parts are drawn last to first, so the first part ends on top.
		for (int i1 = drawParts.length - 1; i1 >= 0; i1--)
		{
			Cell2 cell2 = level2.cells[drawParts[i1][0]];
			int partX = drawParts[i1][1];
			short partY = drawParts[i1][2];
			int partTileSet = cell2.tileSetIndex;
			int partTile = cell2.tileIndex;
			int orientation = cell2.orientation;
			TileSet tileSet = level2.tileSets[partTileSet];
			TileInfo tile = tileSet.tiles[partTile];
			int tileWidth = tile.width;
			int tileHeight = tile.height;
			// orientations 4..7 are rotated by 90 degrees, so width and height swap
			if (i == 2)
				if (orientation == 4 || orientation == 7 || orientation == 6 || orientation == 5)
				{
					// i == 2 mirrors the part across pixelWidth using its drawn width. Example:
					// pixelWidth 32, partX 4, width 8 gives 20.
					partX = level2.pixelWidth - partX - tileHeight;
				}
				else
				{
					partX = level2.pixelWidth - partX - tileWidth;
				}
			int RelativeOrientation = 0;
			if (i != 0)
				if (orientation == 4 || orientation == 7 || orientation == 6 || orientation == 5)
					RelativeOrientation = ((orientation ^ 3) ^ i);
				else
					RelativeOrientation = ((i ^ 2 ^ orientation) ^ 2);
			else RelativeOrientation = orientation;
			// Parts wholly outside the clip rectangle are skipped, using the unrotated tile size.
			boolean visible = (x + partX >= gfx.getClipX() - tileWidth && x + partX < gfx.getClipX() + gfx.getClipWidth() && y + partY >= gfx.getClipY() - tileHeight && y + partY < gfx.getClipY() + gfx.getClipHeight());
			if (visible) gfx.drawRegion(tileSet.getImage(), tile.srcX, tile.srcY, tile.width, tile.height, RelativeOrientation, x + partX, y + partY, 0);
		}
	}
}
