package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * The map engine: loads the map, walks the player, runs events. The player's place is kept in
 * progress (the save data): mapId the map, cellX/cellY the cell, facing (0 south, 1 north,
 * 2 west, 3 east), speedX/speedY the pixels per frame across/down, imageName the sheet.
 */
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
    boolean effectLoops;
    int[] effectFrames;
    /** Set by a lost battle: the game ends and the title comes back. */
    boolean over;

    private int encounterCount;
    private long lastFrame;
    private Sprite shownEffect;
    private int effectFrame;
    private long effectTime;

    Game(GameCanvas canvas, Graphics graphics, Sprite cursorSprite, int[] pixelBuffer, AnimationData saveData) {
        instance = this;
        this.gameCanvas = canvas;
        this.graphics = graphics;
        this.cursorLayer = cursorSprite;
        this.pixels = pixelBuffer;
        this.progress = saveData;
        Image image = TitleCanvas.loadImage("/images/system/window_frame.png");
        frameLayer = new Sprite(image, image.getHeight(), image.getHeight());
        int tile = image.getHeight();
        // three text rows and a tile of margin, in whole tiles
        frameHeight = tile * ((TitleCanvas.lineHeight * 3 + tile) / tile);
        fillColor = 0x55000000;
        flags = new Flags();
    }

    final void run() {
        Screen.fadeOut(fillColor);
        try {
            dataStream = new DataInputStream(getClass().getResourceAsStream("/file/map"));
            new ChunkSeeker(dataStream, String.valueOf(progress.mapId));
            level = new Level();
            dataStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Image image = Actor.sheet(progress.imageName);
        player = new Actor(image, image.getWidth() / 3, image.getHeight() / 4);
        player.imageName = progress.imageName;
        player.level = level;
        player.speedX = progress.speedX;
        player.speedY = progress.speedY;
        player.face(progress.facing * 3);
        player.setPosition(progress.cellX, progress.cellY);
        if (level.music.length() > 0)
            MusicPlayer.play("/sound/", level.music, -1);
        encounterCount = nextEncounter();
        refreshPages();
        updateGame();
        while (!over) {
            runAutomatic();
            if (over)
                break;
            int keys = gameCanvas.getKeyStates();
            if (keys == GameCanvas.KEY_STAR) {
                storePlace();
                if (systemMenu())
                    break;
                TitleCanvas.waitKeysReleased(gameCanvas);
            } else if (keys > 0 && keys != GameCanvas.KEY_POUND) {
                if ((keys & GameCanvas.FIRE_PRESSED) != 0)
                    fire();
                else if ((keys & GameCanvas.UP_PRESSED) != 0)
                    walk(3);
                else if ((keys & GameCanvas.DOWN_PRESSED) != 0)
                    walk(0);
                else if ((keys & GameCanvas.LEFT_PRESSED) != 0)
                    walk(6);
                else if ((keys & GameCanvas.RIGHT_PRESSED) != 0)
                    walk(9);
            }
            updateGame();
        }
        storePlace();
    }

    /** The system menu of the * key; true when the player quits to the title. */
    private boolean systemMenu() {
        String[] labels = GameText.optionMenuLabels();
        int index = 0;
        TitleCanvas.waitKeysReleased(gameCanvas);
        for (;;) {
            drawMenu(labels, index, true);
            int keys = gameCanvas.getKeyStates();
            if (keys == -7 || keys == GameCanvas.KEY_STAR)
                return false;
            if (keys == GameCanvas.UP_PRESSED)
                index = (index + labels.length - 1) % labels.length;
            else if (keys == GameCanvas.DOWN_PRESSED)
                index = (index + 1) % labels.length;
            else if (keys == GameCanvas.LEFT_PRESSED && index == 1)
                SoundConfig.changeVolume(-1);
            else if (keys == GameCanvas.RIGHT_PRESSED && index == 1)
                SoundConfig.changeVolume(1);
            else if (keys == GameCanvas.FIRE_PRESSED) {
                switch (index) {
                    case 0:
                        SoundConfig.musicOn = !SoundConfig.musicOn;
                        MusicPlayer.resume();
                        break;
                    case 1:
                        SoundConfig.volumeStep = (SoundConfig.volumeStep + 1) % 6;
                        MusicPlayer.resume();
                        break;
                    case 2:
                        Screen.scrollText(GameText.getControlHelpLines());
                        MusicPlayer.resume();
                        break;
                    case 3:
                        Screen.scrollText(GameText.getCreditsLines());
                        MusicPlayer.resume();
                        break;
                    case 4:
                        Screen.scrollText(GameText.getVersionInfo());
                        MusicPlayer.resume();
                        break;
                    case 5:
                        int slot = chooseSlot();
                        if (slot >= 0) {
                            String music = MusicPlayer.savedName == null ? "" : MusicPlayer.savedName;
                            byte[] record = new SaveRecord(progress.imageName, progress.mapId, progress.cellY, progress.cellX,
                                    progress.facing, progress.speedX, progress.speedY, music).toBytes();
                            new SaveManager(gameCanvas, graphics).saveGame(progress, record, false, true, slot);
                            TitleCanvas.sleep(1000); // the bar, or the ok image, stays in view a moment
                        }
                        break;
                    default:
                        return true;
                }
                TitleCanvas.waitKeysReleased(gameCanvas);
            }
            TitleCanvas.sleep(200);
        }
    }

    /** The save slot chosen from GameText.saveSlotNames, or -1 when -7 or * steps back. */
    private int chooseSlot() {
        int slot = 0;
        TitleCanvas.waitKeysReleased(gameCanvas);
        for (;;) {
            drawMenu(GameText.saveSlotNames, slot, false);
            int keys = gameCanvas.getKeyStates();
            if (keys == -7 || keys == GameCanvas.KEY_STAR)
                return -1;
            if (keys == GameCanvas.FIRE_PRESSED)
                return slot;
            if (keys == GameCanvas.UP_PRESSED || keys == GameCanvas.DOWN_PRESSED)
                slot = 1 - slot;
            TitleCanvas.sleep(200);
        }
    }

    /** A framed list over the map with the cursor at index; the menu shows music and volume values. */
    private void drawMenu(String[] labels, int index, boolean values) {
        int tile = frameLayer.getHeight();
        int x = cursorLayer.getWidth() + tile;
        renderFrame();
        TextWindow.drawTiledFrame(0, 0, TitleCanvas.screenWidth, tile * ((TitleCanvas.lineHeight * labels.length + tile) / tile + 1), frameLayer);
        graphics.setColor(TitleCanvas.menuTextColor);
        for (int i = 0; i < labels.length; i++) {
            String line = values && i < 2 ? SoundConfig.settingLine(i) : labels[i];
            graphics.drawString(line, x, tile / 2 + TitleCanvas.lineHeight * i, 0);
        }
        cursorLayer.setPosition(tile / 2, tile / 2 + TitleCanvas.lineHeight * index + 3);
        cursorLayer.paint(graphics);
        gameCanvas.flushGraphics();
    }

    /** One cell toward facing; a blocked step may touch the event there. */
    private void walk(int facing) {
        Actor p = player;
        boolean moved;
        switch (facing) {
            case 3:
                moved = p.canMoveNorth(false);
                EventRunner.slideNorth(p);
                break;
            case 0:
                moved = p.canMoveSouth(false);
                EventRunner.slideSouth(p);
                break;
            case 6:
                moved = p.canMoveWest(false);
                EventRunner.slideWest(p);
                break;
            default:
                moved = p.canMoveEast(false);
                EventRunner.slideEast(p);
                break;
        }
        // a key held at the last read stays latched for one more read: drop that one
        gameCanvas.getKeyStates();
        storePlace();
        if (!moved) {
            trigger(1, true);
            return;
        }
        trigger(1, false);
        if (!over && level.encounterSteps > 0 && --encounterCount <= 0) {
            encounterCount = nextEncounter();
            battle(new BattleScene(gameCanvas, graphics, level.troopIds, level.troopWeights, level.troopFlags));
            refreshPages();
        }
    }

    /** FIRE: the event faced, else one under the player. */
    private void fire() {
        if (!trigger(0, true))
            trigger(0, false);
        TitleCanvas.waitKeysReleased(gameCanvas);
    }

    /**
     * Runs the event in front of the player (ahead) or on its cell whose active page has this
     * trigger; only a blocking event can be in front, only a passable one underfoot.
     */
    private boolean trigger(int mode, boolean ahead) {
        int x = player.x;
        int y = player.y;
        if (ahead) {
            int f = player.moveType;
            x += f == 6 ? -1 : f == 9 ? 1 : 0;
            y += f == 3 ? -1 : f == 0 ? 1 : 0;
        }
        for (int i = 0; i < level.objects.size(); i++) {
            ObjectGroup group = (ObjectGroup) level.objects.elementAt(i);
            SpawnRule rule = group.frame.rule;
            if (rule != null && rule.trigger == mode && group.frame.x == x && group.frame.y == y
                    && (rule.layer == 1) == ahead) {
                runEvent(i);
                return true;
            }
        }
        return false;
    }

    /** Runs each event whose active page is automatic. */
    private void runAutomatic() {
        for (int i = 0; i < level.objects.size() && !over; i++) {
            SpawnRule rule = ((ObjectGroup) level.objects.elementAt(i)).frame.rule;
            if (rule != null && rule.trigger == 2)
                runEvent(i);
        }
    }

    /** Runs event i's active page; a run-once page sets the event's bit in the map's section. */
    private void runEvent(int i) {
        ObjectGroup group = (ObjectGroup) level.objects.elementAt(i);
        KillableEntity page = (KillableEntity) group.pages.elementAt(group.activePage);
        flags.runActions(page.commands);
        byte[] section = progress.getSection(progress.mapId);
        if (!page.rule.repeat && section != null && i / 8 < section.length)
            section[i / 8] |= 1 << (i % 8);
        refreshPages();
        TitleCanvas.waitKeysReleased(gameCanvas);
    }

    /** Picks every event's active page again (switches or run-once bits may have changed). */
    final void refreshPages() {
        byte[] section = progress.getSection(progress.mapId);
        for (int i = 0; i < level.objects.size(); i++) {
            ObjectGroup group = (ObjectGroup) level.objects.elementAt(i);
            group.activePage = -1;
            group.updatePages(section != null && i / 8 < section.length && (section[i / 8] & 1 << (i % 8)) != 0);
            group.frame.showPage(group.activePage < 0 ? null : ((KillableEntity) group.pages.elementAt(group.activePage)).rule);
        }
    }

    /** Runs a battle; a lost one ends the game, otherwise the map's music comes back. */
    final void battle(BattleScene scene) {
        MusicPlayer.stop(false, 0);
        scene.run();
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
        if (!scene.partySurvived) {
            over = true;
            return;
        }
        if (level.music.length() > 0)
            MusicPlayer.play("/sound/", level.music, -1);
        TitleCanvas.waitKeysReleased(gameCanvas);
    }

    private int nextEncounter() {
        int steps = level.encounterSteps;
        return steps <= 0 ? 0 : steps / 2 + (Actor.random.nextInt() >>> 1) % steps + 1;
    }

    /** Keeps the player's place in the save data. */
    final void storePlace() {
        progress.imageName = player.imageName;
        progress.cellX = (byte) player.x;
        progress.cellY = (byte) player.y;
        progress.facing = (byte) (player.moveType / 3);
        progress.speedX = (byte) player.speedX;
        progress.speedY = (byte) player.speedY;
    }

    /** Paints the map scene (camera on the player) without flushing. */
    final void renderFrame() {
        Graphics g = graphics;
        g.setColor(0);
        g.fillRect(0, 0, TitleCanvas.screenWidth, TitleCanvas.screenHeight);
        if (level != null) {
            cameraX = camera(TitleCanvas.screenWidth, level.tiles.getWidth(), player.getX() + player.getWidth() / 2);
            cameraY = camera(TitleCanvas.screenHeight, level.tiles.getHeight(), player.getY() + player.getHeight() - Actor.CELL / 2);
            g.translate(cameraX, cameraY);
            level.tiles.paint(g);
            paintEvents(g, 0, Integer.MAX_VALUE);
            paintEvents(g, 1, player.getY());
            player.paint(g);
            paintEvents(g, -1, player.getY());
            paintEvents(g, 2, Integer.MAX_VALUE);
            paintEffect(g);
            g.translate(-cameraX, -cameraY);
        }
        TitleCanvas.clearBottomBar(g);
    }

    /** Paints the events of a layer; layer 1 those up to maxY, -1 the layer 1 ones below it. */
    private void paintEvents(Graphics g, int layer, int maxY) {
        for (int i = 0; i < level.objects.size(); i++) {
            Frame f = ((ObjectGroup) level.objects.elementAt(i)).frame;
            if (f.rule == null)
                continue;
            if (layer == -1 ? f.rule.layer == 1 && f.getY() > maxY : f.rule.layer == layer && f.getY() <= maxY)
                f.paint(g);
        }
    }

    /** The effect EffectSprite left on the map: resting, or looping by effectFrames. */
    private void paintEffect(Graphics g) {
        Sprite s = effectSprite;
        if (s == null)
            return;
        long now = System.currentTimeMillis();
        if (s != shownEffect) {
            shownEffect = s;
            effectFrame = s.getFrame();
            effectTime = now;
        }
        if (effectLoops && now - effectTime >= effectFrames[effectFrame % effectFrames.length]) {
            effectFrame = (effectFrame + 1) % s.getFrameSequenceLength();
            effectTime = now;
        }
        // EffectSprite may be playing this very sprite: its place and frame are put back
        int frame = s.getFrame();
        int x = s.getX();
        int y = s.getY();
        s.setFrame(effectFrame);
        s.setPosition(effectX, effectY);
        s.paint(g);
        s.setFrame(frame);
        s.setPosition(x, y);
    }

    private static int camera(int view, int size, int center) {
        if (size <= view)
            return (view - size) / 2;
        int c = view / 2 - center;
        return c > 0 ? 0 : c < view - size ? view - size : c;
    }

    /** Repaints the scene, flushes it and paces to about 30 frames a second. */
    final void updateGame() {
        renderFrame();
        gameCanvas.flushGraphics();
        TextWindow.throttleFrame(lastFrame);
        lastFrame = System.currentTimeMillis();
    }
}
