/*
 * Reads one sprite frame record from a binary stream and draws it as a stack of tile parts. The
 * record holds a region id, a mirror flag, an overlay id and origin bytes. It then holds a counted
 * list of four-short source rectangles and a counted list of (cell index, x, y) parts. A read
 * error is printed and leaves the arrays not yet read unset. drawFrame looks up each part through
 * the sheet's cell, tile set and tile, mirrors it when asked, and draws only the parts that
 * overlap the clip.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteFrame {
	public short regionId;
	public boolean mirrored;
	public int overlayId;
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
			this.overlayId = dataIn.readInt();
			this.originX = dataIn.readByte();
			this.originY = dataIn.readByte();
			int count = dataIn.readShort();
			this.sourceRects = new short[count][4];
			int i = 0;
			while (i < this.sourceRects.length)
			{
				int j = 0;
				while (j < 4)
				{
					this.sourceRects[i][j] = dataIn.readShort();
					j ++;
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
		catch (java.io.IOException e)
		{
			e.printStackTrace();
		}
		return;
	}

	final void drawFrame(Graphics gfx, Level2 sheet, int x, int y, int transform)
	{
		// Parts are drawn last to first, so part 0 ends up on top.
		for (int p = drawParts.length - 1; p >= 0; p--)
		{
			Cell2 cell = sheet.cells[drawParts[p][0]];
			int partX = drawParts[p][1];
			short partY = drawParts[p][2];
			int orientation = cell.orientation;
			TileSet tileSet = sheet.tileSets[cell.tileSetIndex];
			TileInfo tile = tileSet.tiles[cell.tileIndex];
			int tileWidth = tile.width;
			int tileHeight = tile.height;
			// orientations 4..7 are rotated by 90 degrees, so width and height swap
			if (transform == Sprite.TRANS_MIRROR)
				if (orientation == 4 || orientation == 7 || orientation == 6 || orientation == 5)
				{
					// TRANS_MIRROR mirrors the part across pixelWidth using its drawn width. Example:
					// pixelWidth 32, partX 4, width 8 gives 20.
					partX = sheet.pixelWidth - partX - tileHeight;
				}
				else
				{
					partX = sheet.pixelWidth - partX - tileWidth;
				}
			// Combines the frame transform with the cell's own orientation by XOR on the MIDP
			// transform codes; with TRANS_NONE the orientation is used unchanged.
			int partTransform = 0;
			if (transform != Sprite.TRANS_NONE)
				if (orientation == 4 || orientation == 7 || orientation == 6 || orientation == 5)
					partTransform = ((orientation ^ 3) ^ transform);
				else
					partTransform = ((transform ^ 2 ^ orientation) ^ 2);
			else partTransform = orientation;
			// The clip test uses the tile's stored width and height even for parts rotated by 90
			// degrees.
			boolean visible = (x + partX >= gfx.getClipX() - tileWidth && x + partX < gfx.getClipX() + gfx.getClipWidth() && y + partY >= gfx.getClipY() - tileHeight && y + partY < gfx.getClipY() + gfx.getClipHeight());
			if (visible) gfx.drawRegion(tileSet.getImage(), tile.srcX, tile.srcY, tile.width, tile.height, partTransform, x + partX, y + partY, 0);
		}
	}
}
