package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/// Screen subclass for a text window read from a data stream. Draws up to `maxLines` rows of
/// text with per-character colour ranges, an optional tiled frame, a background picture and an
/// outlined name label.
public final class TextWindow extends Screen {

    /// Number of text rows drawn.
    int maxLines = 3;

    /// Text read from the stream.
    String text;

    String caption;

    /// Per-character colour-range table: `[rgb, begin, end]`.
    int[][] colorRanges;

    boolean centered;

    int charDelay;

    /// Whether to draw the tiled frame before the text.
    private boolean useFrame;

    int posX;

    /// Window style: 0 = plain, 1/2/3 = with extra fields in the stream.
    int style;

    /// Read only for style == 3.
    boolean hasExtra;

    /// Read for style == 2 or style == 3.
    int backgroundX;

    /// Whether the outlined name label is present.
    private boolean hasShadow;

    private String nameLabel;
    private int textColor;
    private int shadowColor;

    /// Read together with the name label.
    int labelWidth;

    String backgroundName;

    Image iconImage;

    /// When set, the picture is placed from the right edge of the background image.
    boolean rightAligned;

    /// Whether an icon name and its offsets follow in the stream.
    boolean hasIcon;

    String iconName;

    Image  background;

    /// Horizontal offset of the picture inside the background image.
    private int iconOffsetX;

    /// Vertical offset of the picture inside the background image.
    private int iconOffsetY;

    /// Y pixel coordinate of the tiled frame.
    int frameTop;

    /// X pixel coordinate of the background image.
    int originX;

    /// Y pixel coordinate of the background image.
    int originY;

    /// Y pixel coordinate of the name label.
    int shadowY;

    /// Y pixel coordinate of the first text row.
    int line0Y;

    /// Y pixel coordinate of the second text row.
    int line1Y;

    /// Y pixel coordinate of the third text row.
    int line2Y;

    /// Glyphs in the first row; set from the last `drawText` argument when `maxLines == 2`.
    int line0Width;

    /// Glyphs in the second row; set to one less than the first when `maxLines == 2`.
    int line1Width;
    int line2Width;

    // ------------------------------------------------------------------ //
    //  Text-window stream format
    // ------------------------------------------------------------------ //

    /// Stream format:
    /// <pre>
    ///   [range_count   : byte]
    ///   [range_count × { rgb:int, begin:int, end:int }]
    ///   [text          : UTF]
    ///   [char_delay    : int]
    ///   [centered      : boolean]
    ///   [use_frame     : boolean]
    ///   [pos_x         : int]
    ///   [style         : int]
    ///   // styles 1-3:
    ///   [shadow_flag   : boolean]
    ///   // if shadow_flag:
    ///   [name_label    : UTF]
    ///   [text_color    : int]
    ///   [shadow_color  : int]
    ///   [label_width   : int]
    ///   [right_aligned : boolean]
    ///   // styles 2-3:  [background_x : int]
    ///   // style 3 only: [has_extra  : boolean]
    ///   // style != 0:
    ///   [background    : UTF]
    ///   [has_icon      : boolean]
    ///   // if has_icon: [icon_name : UTF] [icon_x : int] [icon_y : int]
    /// </pre>
    TextWindow(DataInputStream dis) {
        // This is set before parsing begins, so the type is in place even when reading fails.
        super.kind = 1;
        try {
            // readByte is signed, so a count byte above 127 reads as negative. The allocation then
            // throws NegativeArraySizeException, which the IOException handler below does not
            // catch. Valid counts are 0 to 127.
            colorRanges = new int[dis.readByte()][3];
            for (int r = 0; r < colorRanges.length; ++r) {
                colorRanges[r][0] = dis.readInt();
                colorRanges[r][1] = dis.readInt();
                colorRanges[r][2] = dis.readInt();
            }
            // readUTF expects a two-byte length prefix followed by modified UTF-8.
            text = dis.readUTF();
            charDelay = dis.readInt();
            centered = dis.readBoolean();
            useFrame = dis.readBoolean();
            posX = dis.readInt();
            this.style = dis.readInt();
            // Styles outside 1 to 3 read nothing here. Any non-zero style still reads the background
            // name below, so for style 4 it follows the style directly.
            switch (this.style) {
                case 1: {
                    // Style 1: name label + right-aligned flag.
                    hasShadow = dis.readBoolean();
                    if (hasShadow) {
                        nameLabel = dis.readUTF();
                        textColor = dis.readInt();
                        shadowColor = dis.readInt();
                        labelWidth = dis.readInt();
                    }
                    rightAligned = dis.readBoolean();
                    break;
                }
                case 2: {
                    // Style 2: name label + right-aligned flag + background x.
                    hasShadow = dis.readBoolean();
                    if (hasShadow) {
                        nameLabel = dis.readUTF();
                        textColor = dis.readInt();
                        shadowColor = dis.readInt();
                        labelWidth = dis.readInt();
                    }
                    rightAligned = dis.readBoolean();
                    backgroundX = dis.readInt();
                    break;
                }
                case 3: {
                    // Style 3: name label + right-aligned flag + background x + hasExtra.
                    hasShadow = dis.readBoolean();
                    if (hasShadow) {
                        nameLabel = dis.readUTF();
                        textColor = dis.readInt();
                        shadowColor = dis.readInt();
                        labelWidth = dis.readInt();
                    }
                    rightAligned = dis.readBoolean();
                    backgroundX = dis.readInt();
                    hasExtra = dis.readBoolean();
                    break;
                }
            }
            // This must come after the switch, because in the stream the background and icon fields
            // follow the style-specific fields.
            if (style != 0) {
                backgroundName = dis.readUTF();
                hasIcon      = dis.readBoolean();
                if (hasIcon) {
                    iconName = dis.readUTF();
                    iconOffsetX   = dis.readInt();
                    iconOffsetY   = dis.readInt();
                }
            }
        } catch (IOException e) {
            // The exception is swallowed and construction completes. Fields read before the
            // failure keep their values; the rest stay null, 0 or false.
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ //
    //  Drawing
    // ------------------------------------------------------------------ //

    /// Draws the frame, the background picture, the name label and the characters of `text`
    /// from `start` (inclusive) to `end` (exclusive). Returns `true` once all rows are filled.
    final boolean drawText(String   text,
                           Graphics       g,
                           Image          bg,
                           Image          icon,
                           int            textX,
                           int            start,
                           int            end,
                           int            lineWidth)
    {
        int row = 0;
        int col = 0;

        // With two rows, both widths derive from the argument. For example, a lineWidth of 8 gives
        // rows of 8 and 7 glyphs.
        if (maxLines == 2) {
            line0Width = lineWidth;
            line1Width = lineWidth - 1;
        }

        int glyphW;
        glyphW = TitleCanvas.charWidth;
        boolean complete = false;
        Game.instance.renderFrame();
        if (useFrame) {
            drawTiledFrame(0,
                           frameTop,
                           TitleCanvas.screenWidth,
                           Game.instance.frameHeight,
                           Game.instance.frameLayer);
        }
        if (style != 0) {
            // When style is non-zero, bg must be non-null, because drawImage and bg.getWidth() both
            // need it.
            g.drawImage(bg, this.originX, this.originY, 0);
            if (icon != null) {
                if (rightAligned) {
                    // This places the picture against the right edge of bg, inset by iconOffsetX.
                    // For example, originX 10, bg width 100, offset 5 and image width 30 give x =
                    // 75, ending 5 px before the right edge.
                    g.drawImage(icon, this.originX + bg.getWidth() - this.iconOffsetX - icon.getWidth(), this.originY + iconOffsetY, 0);
                } else {
                    g.drawImage(icon, this.originX + this.iconOffsetX, this.originY + iconOffsetY, 0);
                }
            }

            // Name label: outline in shadowColor at four one-pixel offsets,
            // then the label in textColor on top.
            if (this.hasShadow) {
                // The four offset copies are drawn first so that the final textColor pass covers
                // their centre and leaves a one-pixel outline.
                g.setColor(shadowColor);
                g.drawString(this.nameLabel, this.originX + 3, this.shadowY - 1, 0);
                g.drawString(this.nameLabel, this.originX + 3, this.shadowY + 1, 0);
                g.drawString(this.nameLabel, this.originX + 3 - 1, this.shadowY, 0);
                g.drawString(this.nameLabel, this.originX + 3 + 1, this.shadowY, 0);
                g.setColor(this.textColor);
                g.drawString(this.nameLabel, this.originX + 3, this.shadowY, 0);
            }
        }

        for (int i = start; i < end; ++i) {
            int segI = 0;
            // Every range is checked without stopping, so where ranges overlap the last matching
            // one wins. If none matches, the previously set colour stays in effect.
            for (segI = 0; segI < this.colorRanges.length; ++segI) {
                if (i >= this.colorRanges[segI][1] && i < this.colorRanges[segI][2]) {
                    g.setColor(this.colorRanges[segI][0]);
                }
            }

            // A newline is not drawn and takes no column. Characters on rows past maxLines are
            // skipped, but colour ranges are still applied to them.
            if (text.charAt(i) == '\n') {
                ++row;
                col = 0;
            } else if (row < this.maxLines) {
                switch (row) {
                    case 0: {
                        // The glyph x position is textX + col × glyphW. For example, col 3 with 12
                        // px glyphs gives textX + 36.
                        g.drawChar(text.charAt(i), textX + col * glyphW, this.line0Y, 0);

                        ++col;
                        // The row wraps once line0Width glyphs have been drawn, even if there is
                        // no newline.
                        if (col >= this.line0Width) {
                            ++row;
                            col = 0;
                            continue;
                        }
                        break;
                    }
                    case 1: {
                        g.drawChar(text.charAt(i), textX + col * glyphW, this.line1Y, 0);

                        ++col;
                        if (col >= this.line1Width) {
                            ++row;
                            col = 0;
                            continue;
                        }
                        break;
                    }
                    case 2: {
                        g.drawChar(text.charAt(i), textX + col * glyphW, this.line2Y, 0);
                        ++col;
                        if (col >= this.line2Width) {
                            ++row;
                        }
                        break;
                    }
                    default:
                        break;
                }

            }
        }
        // This is true only once the row count reaches maxLines, through newlines or wrapping.
        // Text that ends before that point returns false.
        if (row >= this.maxLines) {
            complete = true;
        }
        return complete;
    }

    // ------------------------------------------------------------------ //
    //  Drawing helpers
    // ------------------------------------------------------------------ //

    /// Tiles the nine frames of `borderSprite` (corners, edges and interior) over the given
    /// rectangle, using the sprite width as the tile size.
    public static void drawTiledFrame(int x, int y, int width, int height, Sprite borderSprite) {
        int col = x;
        int row = y;
        int tileW = borderSprite.getWidth();
        // Tile height is taken as the sprite width, so tiles are treated as square. For example, x
        // 0, width 240 and tile 16 give endCol 208: the top edge is drawn at 16 to 208 and the
        // corner at 224, ending at 240. Widths that are not a multiple of the tile size overrun
        // the right edge by up to one tile.
        int endCol = x + width - (tileW << 1);
        int endRow = y + height - (tileW << 1);

        // Top-left corner
        borderSprite.setFrame(0);
        borderSprite.setPosition(col, row);
        borderSprite.paint(Game.instance.graphics);

        // Top edge
        borderSprite.setFrame(1);
        while (col < endCol) {
            col += tileW;
            borderSprite.setPosition(col, row);
            borderSprite.paint(Game.instance.graphics);
        }
        // Top-right corner
        borderSprite.setFrame(2);
        borderSprite.setPosition(col + tileW, row);
        borderSprite.paint(Game.instance.graphics);

        // Middle rows
        while (row < endRow) {
            // Left edge
            int c = x;
            // The row advances before painting, so the first middle row sits one tile below the
            // top. Heights of two tiles or less produce no middle rows.
            row += tileW;
            borderSprite.setFrame(3);
            borderSprite.setPosition(c, row);
            borderSprite.paint(Game.instance.graphics);

            // Interior fill
            borderSprite.setFrame(4);
            while (c < endCol) {
                c += tileW;
                borderSprite.setPosition(c, row);
                borderSprite.paint(Game.instance.graphics);
            }
            // Right edge
            borderSprite.setFrame(5);
            borderSprite.setPosition(c + tileW, row);
            borderSprite.paint(Game.instance.graphics);
        }

        // Bottom-left corner
        int c = x;
        // The bottom row sits one tile below the last row painted above it.
        row += tileW;
        borderSprite.setFrame(6);
        borderSprite.setPosition(c, row);
        borderSprite.paint(Game.instance.graphics);

        // Bottom edge
        borderSprite.setFrame(7);
        while (c < endCol) {
            c += tileW;
            borderSprite.setPosition(c, row);
            borderSprite.paint(Game.instance.graphics);
        }
        // Bottom-right corner
        borderSprite.setFrame(8);
        borderSprite.setPosition(c + tileW, row);
        borderSprite.paint(Game.instance.graphics);
    }

    /// Sleeps for the rest of a 33 ms frame that started at `frameStart`.
    static void throttleFrame(long frameStart) {
        // The sleep pads each frame to 33 ms, about 30 frames per second. For example, a 20 ms
        // frame sleeps 13 ms, and a frame of 33 ms or more does not sleep.
        long endTime = System.currentTimeMillis();
        long frameTime = endTime - frameStart;
        if (frameTime < 33L) {
            TitleCanvas.sleep((int) (33L - frameTime));
        }
    }
}
