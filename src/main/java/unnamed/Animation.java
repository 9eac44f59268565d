/*
 * Loads a timed animation from a bundled resource and plays it to the end on a game canvas. load
 * opens the stream, and the constructor reads a sprite sheet, three layers and one cell per sheet
 * frame. It then computes cumulative frame end times, and the last of these is the total duration.
 * Call setSprites before render if overlays and layer views are wanted; it builds them from the
 * cells using the same timing. render blocks, redrawing every part on each pass and advancing
 * elapsed by wall-clock time until the duration is reached, then rewinds.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class Animation {

    private Level2 sheet;
    public Level2[] sprites;
    private Layer2[] layers;
    private Cell[] cells;
    /**
     * Milliseconds of wall time played so far; render compares it with the frame end times and
     * resets it to zero when it finishes.
     */
    public long elapsed = 0L;
    /**
     * Total length in ms, equal to the last cumulative frame end time.
     */
    private int duration;
    /**
     * -1 means the scene paints the background and status; any other value is a fill colour set by
     * setBackground, and the scene is then not painted at all.
     */
    private int bgColor = -1;
    /**
     * Cache of overlay images matched by id, filled lazily by findImage.
     */
    private Vector images = new Vector();
    private Vector layerViews = new Vector();
    private Vector overlays = new Vector();
    private long idleTime = 0L;
    /**
     * Effects drawn on each pass; render removes each one once it reports finished.
     */
    Vector effects = new Vector();

    private static Class selfClass;

    static {
        int[] palette = {0, 0xffffff, 0xff0000, 0xff, 0xff00, 0xffff00};
    }

    /**
     * Defaults sprites to just the sheet, so render draws the sheet alone until setSprites
     * replaces the array.
     */
    private Animation(DataInputStream stream) {
        readFrom(stream);
        sprites = (new Level2[]{sheet});
        sheet.frameEnds = computeOffsets(sheet);
        // Example: frame durations 100 and 200 with no layers give ends {100, 300}, so the
        // animation runs 300 ms.
        duration = sheet.frameEnds[sheet.frameEnds.length - 1];
    }

    /**
     * Stream order: a skipped byte, a flag followed by a skipped UTF string when set, the sheet
     * id, three layers, a short cell count with that many cells, and a trailing skipped boolean. A
     * read error prints its trace and keeps the fields read so far.
     */
    private void readFrom(DataInputStream stream) {
        try {
            stream.readByte();
            if (stream.readBoolean()) {
                stream.readUTF();
            }
            sheet = Level2.load(stream.readInt(), "/file/newsprite/");
            layers = new Layer2[3];
            for (int i = 0; i < layers.length; i++) {
                layers[i] = new Layer2(stream);
            }
            // Cells are indexed by sheet frame index throughout, so render and computeOffsets
            // expect one cell for every frame.
            cells = new Cell[stream.readShort()];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new Cell(stream);
            }
            stream.readBoolean();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Appends, without clearing, one LayerView per cell with a layer and one Overlay per showHit
     * sprite for each frame with an overlay id, all timed from the cell's start via frameOffset.
     */
    public final void setSprites(Level2[] sprites) {
        this.sprites = sprites;
        for (int i = 0; i < cells.length; i++) {
            Cell cell = cells[i];
            SpriteFrame frame = sheet.frames[i];
            if (cell.layerIndex > 0) {
                // layerIndex is 1-based; zero means the cell has no layer.
                Layer2 layer = layers[cell.layerIndex - 1];
                layerViews.addElement(new LayerView(this, frameOffset(0, i, sheet), layer, sprites));
                Level2 spriteSheet = layer.sheet;
                for (int ii = 0; ii < spriteSheet.frames.length; ii++) {
                    SpriteFrame spriteFrame = spriteSheet.frames[ii];
                    if (spriteFrame.overlayId > 0) {
                        Image2 image = findImage(spriteFrame.overlayId);
                        if (image != null) {
                            for (int j = 0; j < sprites.length; j++) {
                                if (sprites[j].showHit) {
                                    // Starts at the cell's start time plus the frame's offset
                                    // inside the layer sheet. One overlay is added per sprite
                                    // that shows the hit.
                                    overlays.addElement(new Overlay(this, frameOffset(0, i, sheet) + spriteSheet.offsetOf(0, ii), image,
                                            sprites[j].anchor));
                                }
                            }
                        }
                    }
                }
            }
            // The cell's own frame overlay starts at the cell start, with no layer-frame offset
            // added.
            Image2 overlayImage;
            if (frame.overlayId > 0 && (overlayImage = findImage(frame.overlayId)) != null) {
                for (int k = 0; k < sprites.length; k++) {
                    if (sprites[k].showHit) {
                        overlays.addElement(new Overlay(this, frameOffset(0, i, sheet), overlayImage, sprites[k].anchor));
                    }
                }
            }
        }
    }

    /**
     * Returns the cached image with this id, or creates and caches one; a failed create returns
     * null and is not cached, so it is retried on the next lookup.
     */
    private Image2 findImage(int id) {
        for (int i = 0; i < images.size(); i++) {
            Image2 image = (Image2) images.elementAt(i);
            if (image.id == id) {
                return image;
            }
        }
        Image2 created = Image2.create(id);
        if (created != null) {
            images.addElement(created);
            return created;
        }
        return null;
    }

    public final void render(GameCanvas canvas, Graphics gfx, BattleScene scene) {
        // Blocks until the whole duration has played; the do-while draws at least once even when
        // the duration is zero.
        do {
            long start = System.currentTimeMillis();
            int frameIndex;
            // Past the last end time findFrame gives -1, so the final frame is held.
            if ((frameIndex = sheet.findFrame(0, elapsed)) == -1) {
                frameIndex = sheet.frames.length - 1;
            }
            Cell cell = cells[frameIndex];
            int saveX = gfx.getTranslateX();
            int saveY = gfx.getTranslateY();
            // Clears the whole clip to black with the translation removed, then restores the
            // translation so later drawing keeps the caller's offset.
            gfx.translate(0 - gfx.getTranslateX(), 0 - gfx.getTranslateY());
            gfx.setColor(0);
            gfx.fillRect(0, 0, gfx.getClipWidth(), gfx.getClipHeight());
            gfx.translate(saveX, saveY);
            if (bgColor == -1) {
                if (scene != null) {
                    scene.paintBackground(gfx);
                }
            } else {
                gfx.setColor(bgColor);
                gfx.fillRect(0, 0, gfx.getClipWidth(), gfx.getClipHeight());
            }
            Vector effectList = effects;
            int index = effectList.size() - 1;
            // Walks backwards so that removing a finished effect does not skip the next one.
            for (; index >= 0; index--) {
                Effect effect = (Effect) effectList.elementAt(index);
                effect.draw(gfx);
                if (effect.isFinished()) {
                    effectList.removeElementAt(index);
                }
            }
            if (sprites != null) {
                for (int i = 0; i < sprites.length; i++) {
                    int sx = sprites[i].getX();
                    int sy = sprites[i].getY();
                    // Acting sprites draw the animation sheet's current frame at their own
                    // position. Hit sprites play the overlays until all are done, then their own
                    // looping cycle. Other visible sprites just loop, and cycleLength must be
                    // nonzero for the modulo.
                    if (sprites[i].acting) {
                        if (!cell.hideSprites) {
                            sheet.currentFrame = frameIndex;
                            sheet.setPosition(sx, sy);
                            sheet.draw(gfx);
                        }
                    } else if (sprites[i].showHit) {
                        if (!cell.hideOverlays) {
                            boolean allDone = true;
                            for (int k = 0; k < overlays.size(); k++) {
                                Overlay overlay = (Overlay) overlays.elementAt(k);
                                if (!overlay.isDone()) {
                                    allDone = false;
                                }
                            }
                            if (allDone) {
                                sprites[i].currentFrame = sprites[i].findFrame(0,
                                        elapsed % sprites[i].cycleLength());
                                sprites[i].setPosition(sx, sy);
                                sprites[i].draw(gfx);
                            } else {
                                for (int k = 0; k < overlays.size(); k++) {
                                    Overlay overlay = (Overlay) overlays.elementAt(k);
                                    overlay.draw(gfx);
                                }
                            }
                        }
                    } else if (sprites[i].visible) {
                        sprites[i].currentFrame = sprites[i].findFrame(0,
                                elapsed % sprites[i].cycleLength());
                        sprites[i].setPosition(sx, sy);
                        sprites[i].draw(gfx);
                    }
                }
            }
            for (int i = 0; i < layerViews.size(); i++) {
                LayerView layerView = (LayerView) layerViews.elementAt(i);
                layerView.draw(gfx);
            }
            if (bgColor == -1 && scene != null) {
                scene.paintStatus(gfx);
            }
            canvas.flushGraphics();
            long end = System.currentTimeMillis();
            // Advancing by measured time rather than a fixed step makes playback follow real time
            // at any frame rate.
            elapsed += end - start;
            idleTime = 0L;
        } while (elapsed < duration);
        // Rewinds so the animation can be rendered again, and leaves the translation at zero.
        elapsed = 0L;
        gfx.translate(0 - gfx.getTranslateX(), 0 - gfx.getTranslateY());
    }

    /**
     * originY 1 to 6 selects black, white, red, blue, green or yellow; values above 6 keep the
     * current colour; zero or less restores -1 so the scene paints.
     */
    public final void setBackground(SpriteFrame frame) {
        if (frame.originY > 0) {
            switch (frame.originY) {
                default:
                    return;

                case 1:
                    bgColor = 0;
                    return;

                case 2:
                    bgColor = 0xffffff;
                    return;

                case 3:
                    bgColor = 0xff0000;
                    return;

                case 4:
                    bgColor = 255;
                    return;

                case 5:
                    bgColor = 65280;
                    return;

                case 6:
                    bgColor = 0xffff00;
                    break;
            }
        } else {
            bgColor = -1;
        }
    }

    /**
     * Reads the resource /file/animation/<id> through the lazily cached Class object; a missing
     * resource logs the id and returns null.
     */
    public static Animation load(int id) {
        InputStream stream;
        if ((stream = (selfClass == null ? (selfClass = classFor("unnamed.Animation")) :
                selfClass).getResourceAsStream((new StringBuffer()).append("/file/animation/").append(id).toString())) != null) {
            DataInputStream dis = new DataInputStream(stream);
            Animation anim = new Animation(dis);
            try {
                dis.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return anim;
        } else {
            System.out.println((new StringBuffer()).append("animation error ").append(id).toString());
            return null;
        }
    }

    /**
     * Start time of a frame: the sum of the durations and layer cycle lengths of all earlier
     * cells. Example: durations 100, 200 and 300, with only cell 1 having a layer of cycle 50,
     * give offset 350 for frame 2.
     */
    private int frameOffset(int i, int frameIndex, Level2 spriteSheet) {
        int ret = 0;
        for (int j = 0; j < frameIndex; j++) {
            Cell cell = cells[j];
            if (cell.hasLayer) {
                Layer2 layer;
                if ((layer = layers[cell.layerIndex - 1]) != null) {
                    ret += layer.sheet.cycleLength();
                }
            }
            ret += spriteSheet.frameDuration(j);
        }

        return ret;
    }

    /**
     * Cumulative end times, with each cell's layer cycle added before its own frame duration. With
     * the example above the result is {100, 350, 650}, so frameOffset(k) equals entry k-1.
     */
    private int[] computeOffsets(Level2 spriteSheet) {
        int[] offsets = new int[spriteSheet.frames.length];
        int total = 0;
        for (int i = 0; i < offsets.length; i++) {
            Cell cell = cells[i];
            if (cell.hasLayer) {
                Layer2 layer;
                if ((layer = layers[cell.layerIndex - 1]) != null) {
                    total += layer.sheet.cycleLength();
                }
            }
            offsets[i] = total + spriteSheet.frameDuration(i);
            total = offsets[i];
        }

        return offsets;
    }

    /**
     * Turns the checked lookup failure into an Error so load needs no checked-exception handling.
     */
    private static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
