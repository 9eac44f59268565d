/*
 * Shows the title screen and main menu, then starts a new game or loads a saved slot, and comes
 * back to the title when the game returns. The constructor reads screen size, key layout, options
 * and colors from a bundled resource into static fields that other code reads, and initScreen then
 * builds font metrics, offsets and the title sprites. run, from Runnable, plays an intro, waits on
 * a blinking prompt, then polls keys every 200 ms to move a wrapping selection and act on it.
 * Input goes through the overridden getKeyStates, which turns the last raw soft-key code from
 * keyPressed or keyRepeated into layout codes before falling back to the game-action bitmask.
 * Loading a slot reads fixed record ids from its record store into a fresh AnimationData that is
 * handed to Game.
 */
package unnamed;

import current.GameState;
import current.ObjectList;
import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class TitleCanvas extends GameCanvas implements Runnable {
    
    private int selectedIndex = 0;                                  // 0-4
    private Sprite titleBackground;                                 // 標題背景
    private Sprite cursorSprite;                                    // 光標
    private Sprite pushKeySprite;                                   // 按鍵提示動畫
    /**
     * Flipped by updateCursor on every call, so the cursor sits one pixel right or left of its
     * base position on alternate frames.
     */
    private boolean cursorMovingRight;
    private boolean running = true;                                      //是否在主選單中
    public static int screenWidth = 176;                          // 畫面寬
    public static int screenHeight = 200;                         // 畫面長
    private static int canvasWidth;                                 // 螢幕寬
    public static int canvasHeight;                                 // 螢幕高
    private boolean mediumFont;
    private LayerManager layers;
    public static int offsetX, offsetY;                             // 偏移座標
    private Graphics graphics = getGraphics();                      // 圖像引擎
    public static int charWidth;                                    // 字寬
    public static int lineHeight;                                   // 字高
    public static int menuBackColor = 0x000000;                     // 選單背景顏色
    public static int menuTextColor = 0xffffff;                     // 選單資訊顏色
    public static int hudBackColor = 0x000000;                      // 底Bar背景顏色
    public static int hudTextColor = 0xffffff;                      // 底Bar資訊顏色
    public static int highlightColor = 0xffffff;                    // 選中選單顏色
    public static int warningColor = 0xffffff;                      // 提示資訊顏色
    public static int dialogColor = 0xffffff;                       // 對話框背景顏色
    public static int dialogTextColor = 0xffffff;                   // 對話框資訊顏色
    public static int borderColor = 0xffffff;                       // 邊框顏色
    /**
     * Sized to screenHeight in initScreen, zero-filled by showIntro, and handed to Game along with
     * the cursor sprite.
     */
    private int[] pixelBuffer;                                      // 記錄螢幕像素資訊
    private AnimationData saveData; // 遊戲存檔資訊
    private SaveManager sceneRenderer;
    private boolean inSubMenu;                                      // 是否處於第二頁選單狀態
    /**
     * Read from the settings resource; values 0 to 4 pick a soft-key table in getKeyStates, and
     * any other value leaves only the GameCanvas bitmask.
     */
    private byte keyLayout;                                         // 按鍵方式
    private int lastKeyCode;                                       // 上次按鍵
    
    public TitleCanvas() {
        // Passing false keeps key events flowing to keyPressed and keyRepeated, which the soft-key
        // handling in getKeyStates depends on.
        super(false);
        setFullScreenMode(true);
        // MicroEmulator gives a GameCanvas a new, full-screen buffer here, so the Graphics taken
        // before it would draw to the old one.
        graphics = getGraphics();
        InputStream inputStream;
        // The resource is read strictly in this order: two ints, a byte, four booleans, two UTF
        // strings, then nine color ints. If it is absent, the field defaults above stay in force.
        if ((inputStream = getClass().getResourceAsStream("/text/set")) != null) {
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            try {
                screenWidth = dataInputStream.readInt();
                screenHeight = dataInputStream.readInt();
                keyLayout = dataInputStream.readByte();
                SoundConfig.musicOn = dataInputStream.readBoolean();
                AnimationData.vibrationEnabled = dataInputStream.readBoolean();
                // This boolean is read and discarded so that the fields after it stay aligned with
                // the stream.
                dataInputStream.readBoolean();
                mediumFont = dataInputStream.readBoolean();
                AnimationData.languageCode = dataInputStream.readUTF();
                AnimationData.countryCode = dataInputStream.readUTF();
                menuBackColor = dataInputStream.readInt();
                menuTextColor = dataInputStream.readInt();
                hudBackColor = dataInputStream.readInt();
                hudTextColor = dataInputStream.readInt();
                highlightColor = dataInputStream.readInt();
                warningColor = dataInputStream.readInt();
                dialogColor = dataInputStream.readInt();
                dialogTextColor = dataInputStream.readInt();
                borderColor = dataInputStream.readInt();
                inputStream.close();
                dataInputStream.close();
            } catch (IOException e) {
                System.err.println("read screen size error!!");
                e.printStackTrace();
            }
        }
        Display.getDisplay(RPGMIDlet.app).setCurrent(this);
        initScreen();
    }
    private void initScreen() {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        Font font = null;
        if (mediumFont)
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        else
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        // The line height is fixed at 17 pixels whatever font size was chosen.
        lineHeight = 17;
        charWidth = font.charWidth(GameText.fullwidthZero);
        // Centers the 176 by 200 layout inside the configured screen size; for example, a width of
        // 240 gives offsetX (240 - 176) / 2 = 32. A smaller screen gives a negative offset.
        offsetX = (screenWidth - 176) / 2;
        offsetY = (screenHeight - 200) / 2;
        pixelBuffer = new int[screenHeight];
        // The renderer is created only on the first call; later calls after a game returns keep
        // it.
        if (sceneRenderer == null)
            sceneRenderer = new SaveManager(this, graphics);
        titleBackground = createSprite("/images/system/title_background.png", 1, 1);
        // Centers the background in the logical screen. The background is not added to the layer
        // manager, so each frame paints it by hand before the menu text.
        titleBackground.setPosition((screenWidth - titleBackground.getWidth()) / 2, (screenHeight - titleBackground.getHeight()) / 2);
        cursorSprite = createSprite("/images/system/title_cursor.png", 1, 1);
        pushKeySprite = createSprite("/images/system/title_pushanykey.png", 1, 1);
        // Horizontally centered and flush with the bottom of the logical screen.
        pushKeySprite.setPosition((screenWidth - pushKeySprite.getWidth()) / 2, screenHeight - pushKeySprite.getHeight());
        pushKeySprite.setVisible(false);
        layers = new LayerManager();
        layers.setViewWindow(0, 0, screenWidth, screenHeight);
        // Only the prompt and the cursor are layers. Painting them after the text puts the cursor
        // above the menu items.
        layers.append(pushKeySprite);
        layers.append(cursorSprite);
    }
    
    
    public final void run() {
        (new Preloader(this, graphics)).preload();
        MusicPlayer.stop(false, 0);
        showIntro();
        // Keeps a key still held from the intro from ending the prompt loop at once.
        waitKeysReleased(this);
        MusicPlayer.play("/sound/", "system_title.mid", -1);
        pushKeySprite.setVisible(true);
        cursorSprite.setVisible(false);
        int num = 0;
        // Any nonzero state ends the prompt, including a soft key mapped to -6 or -7 by the
        // overridden getKeyStates.
        while (getKeyStates() == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            titleBackground.paint(graphics);
            layers.paint(graphics, 0, 0);
            // Each 200 ms frame adds 200. At 200, 400, 600 and 800 the prompt shows; at 1000 it is
            // hidden for that frame and the count resets, so it shows for 800 ms and hides for 200
            // ms.
            num += 200;
            if (num >= 1000) {
                pushKeySprite.setVisible(false);
                num = 0;
            } else
                pushKeySprite.setVisible(true);
            clearBottomBar(graphics);
            flushGraphics();
            sleep(200);
        }
        waitKeysReleased(this);
        pushKeySprite.setVisible(false);
        cursorSprite.setVisible(true);
        // Places the cursor on the current item before the first menu frame is drawn.
        updateCursor();
        while (running) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            titleBackground.paint(graphics);
            if (inSubMenu) {
                graphics.setColor(185, 100, 10);
                byte i = 0;
                while (i < GameText.loadSlotNames.length) {
                    // Text starts where a four-character-wide block would be centered on the
                    // background. Anchor 20 is TOP plus LEFT, and each row sits lineHeight pixels
                    // below the one before it, from 118 + offsetY.
                    graphics.drawString(GameText.loadSlotNames[i], titleBackground.getX() + (titleBackground.getWidth() - charWidth * 4) / 2, 118 + offsetY + lineHeight * i, 20);
                    i++;
                }
                // The selected entry is drawn again in red over its orange copy.
                graphics.setColor(255, 0, 0);
                graphics.drawString(GameText.loadSlotNames[selectedIndex], titleBackground.getX() + (titleBackground.getWidth() - charWidth * 4) / 2, 118 + offsetY + lineHeight * selectedIndex, 20);
            } else {
                graphics.setColor(185, 100, 10);
                byte i = 0;
                while (i < GameText.mainMenuItems.length) {
                    graphics.drawString(GameText.mainMenuItems[i], titleBackground.getX() + (titleBackground.getWidth() - charWidth * 4) / 2, 118 + offsetY + lineHeight * i, 20);
                    i++;
                }
                graphics.setColor(255, 0, 0);
                graphics.drawString(GameText.mainMenuItems[selectedIndex], titleBackground.getX() + (titleBackground.getWidth() - charWidth * 4) / 2, 118 + offsetY + lineHeight * selectedIndex, 20);
            }
            // Layers are painted after the text, so the cursor lands on top.
            layers.paint(graphics, 0, 0);
            clearBottomBar(graphics);
            flushGraphics();
            if (inSubMenu) {
                int keyStates;
                // Comparing with == means a combined press matches nothing. The slot list has two
                // entries, so the index wraps within 0..1.
                if ((keyStates = getKeyStates()) == UP_PRESSED) {
                    selectedIndex--;
                    if (selectedIndex < 0)
                        selectedIndex = 1;
                } else if (keyStates == DOWN_PRESSED) {
                    selectedIndex++;
                    if (selectedIndex > 1)
                        selectedIndex = 0;
                } else if (keyStates == FIRE_PRESSED) {
                    int slot = selectedIndex;
                    // Global game state is rebuilt before the slot check, so it is replaced even
                    // when the slot turns out to be empty.
                    initGameData();
                    SaveManager saveManager;
                    if ((saveManager = new SaveManager(this, graphics)).isSlotReady(true, slot)) {
                        releaseTitleAssets();//釋放標題資源
                        MusicPlayer.stop(false, 0);
                        // State records are read through one store handle, then the slot is opened
                        // again for the fixed records 8, 9, 10 and 11 onward, which are read in
                        // that order and closed together.
                        saveManager.readStateRecords(saveManager.openSlotStore(slot));
                        RecordStore store = saveManager.openSlotStore(slot);
                        loadSaveData(store, 8);
                        loadSwitches(store, 9);
                        loadCounters(store, 10);
                        loadSections(store, 11);
                        SaveManager.closeStore(store);
                        // The cursor sprite and pixel buffer survive releaseTitleAssets and are
                        // shared with the game.
                        Game game = new Game(this, graphics, cursorSprite, pixelBuffer, saveData);
                        Screen.fadeIn(5);
                        System.gc();
                        game.run();
                        // When the game returns, the released title sprites are rebuilt, the title
                        // music restarts and the intro plays again before the menu resumes.
                        Game.instance = null;
                        initScreen();
                        MusicPlayer.stop(false, 0);
                        MusicPlayer.play("/sound/", "system_title.mid", -1);
                        showIntro();
                    } else {
                        waitKeysReleased(this);
                        // The message is redrawn every pass until any key state is nonzero.
                        while (getKeyStates() == 0) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawString(GameText.noSaveFileMessage(), 0, screenHeight / 2, 0);
                            flushGraphics();
                        }
                        // the key that closed the message must not act on the menu too
                        waitKeysReleased(this);
                    }
                    inSubMenu = false;
                    // Drops any soft-key code left over from the game or the message so it cannot
                    // act on the next menu pass.
                    lastKeyCode = 0;
                } else if (keyStates == -7 || keyStates == KEY_STAR)
                    inSubMenu = false;
                updateCursor();
            } else {
                int keyStates;
                if ((keyStates = getKeyStates()) == UP_PRESSED) {
                    selectedIndex--;
                    if (selectedIndex < 0)
                        selectedIndex = 4;
                } else if (keyStates == DOWN_PRESSED) {
                    selectedIndex++;
                    if (selectedIndex > 4)
                        selectedIndex = 0;
                } else if (keyStates == FIRE_PRESSED || keyStates == -6) {
                    switch (selectedIndex) {
                        case 1://繼續遊戲
                            inSubMenu = true;
                            // Slot selection always starts at the first slot.
                            selectedIndex = 0;
                            break;
                        case 0://開始遊戲
                            initGameData();
                            SaveManager saveManager = new SaveManager(this, graphics);
                            // A fresh AnimationData may have no image name; an empty string is put
                            // in its place so the initial record is built from a non-null name.
                            if (saveData.imageName == null)
                                saveData.imageName = "";
                            SaveRecord state = new SaveRecord(saveData.imageName, saveData.mapId, saveData.cellY, saveData.cellX, saveData.facing, saveData.speedX, saveData.speedY, "");
                            byte[] recordBytes = state.toBytes();
                            // Setup runs in order: the update store, then each save slot that is
                            // missing gets the initial record, then the init store is rebuilt from
                            // the update store. Every step is skipped when its store is already
                            // present.
                            if (!saveManager.isUpdateReady(false))
                                saveManager.applyUpdate(true, false);
                            for (byte i = 0; i < saveManager.saveSlotNames.length; i++) {
                                if (!saveManager.isSlotReady(false, i))
                                    saveManager.saveGame(saveData, recordBytes, true, false, i);
                            }
                            if (!saveManager.isInitStoreReady(false))
                                saveManager.restoreInitStore(saveManager.openUpdateStore(), true);
                            // 存檔無法建立時顯示訊息並結束程式
                            if (!(saveManager.isUpdateReady(false) && saveManager.isSlotReady(false, 0) && saveManager.isSlotReady(false, 1) && saveManager.isInitStoreReady(false))) {
                                String[] lines = GameText.getMemoryWarning();
                                waitKeysReleased(this);
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                graphics.setColor(16777215);
                                for (int i = 0; i < lines.length; i++) {
                                    graphics.drawString(lines[i], offsetX, offsetY + 30 + lineHeight * i, 0);
                                }
                                flushGraphics();
                                // 256 is FIRE_PRESSED, so only fire pressed alone dismisses the
                                // warning before the app exits.
                                waitForKey(this, 256);
                                waitKeysReleased(this);
                                exitApp();
                                // Leaves run; exitApp has already asked the platform to destroy
                                // the MIDlet.
                                return;
                            }
                            // Unlike loading a slot, a new game starts without a fade-in.
                            releaseTitleAssets();
                            MusicPlayer.stop(false, 0);
                            Game game = new Game(this, graphics, cursorSprite, pixelBuffer, saveData);
                            System.gc();
                            game.run();
                            Game.instance = null;
                            initScreen();
                            MusicPlayer.stop(false, 0);
                            MusicPlayer.play("/sound/", "system_title.mid", -1);
                            showIntro();
                            lastKeyCode = 0;
                            break;
                        case 2://遊戲設定
                            (new Config(cursorSprite, this, graphics)).open();
                            break;
                        case 3://官網
                            // An empty address makes openUrl use its default.
                            openUrl("");
                            break;
                        case 4://退出遊戲
                            exitApp();
                            break;
                    }
                }
                updateCursor();
            }
            sleep(200);
        }
    }
    private void updateCursor() {
        // Sits just left of the text column, three pixels lower than the row's text top, on the
        // selected row.
        cursorSprite.setPosition(titleBackground.getX() + (titleBackground.getWidth() - charWidth * 4) / 2 - cursorSprite.getWidth(), 121 + offsetY + lineHeight * selectedIndex);
        // The alternating one-pixel move makes the cursor shift two pixels between frames.
        if (cursorMovingRight) {
            cursorMovingRight = false;
            cursorSprite.move(1, 0);
        } else {
            cursorMovingRight = true;
            cursorSprite.move(-1, 0);
        }
    }
    private static void exitApp() {
        MusicPlayer.stop(false, 0);
        RPGMIDlet midlet = RPGMIDlet.app;
        // Releases the MIDlet's resources before telling the platform it is finished.
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
    public static void openUrl(String url) {
        try {
            if (url == null || url.equals(""))
                url = "http://portal.example/";
            // platformRequest returning true means the MIDlet must exit before the request can be
            // carried out, so the app exits here. On false the title keeps running.
            if (RPGMIDlet.app.platformRequest(url)) {
                exitApp();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    private void initGameData() {
        // Each start or load gets new global state, new save data and a new object list holding
        // the entries added as 1 through 5 in order.
        AnimationData.loaded = false;
        RPGMIDlet.app.gameState = new GameState();
        saveData = new AnimationData();
        RPGMIDlet.app.objectList = new ObjectList();
        RPGMIDlet.app.objectList.add(1);
        RPGMIDlet.app.objectList.add(2);
        RPGMIDlet.app.objectList.add(3);
        RPGMIDlet.app.objectList.add(4);
        RPGMIDlet.app.objectList.add(5);
    }
    private void releaseTitleAssets() {
        // cursorSprite is not released because the game goes on using it.
        layers = null;
        titleBackground = null;
        pushKeySprite = null;
        System.gc();
    }
    private void showIntro() {
        // The buffer is zero-filled before every intro, including the one after a game returns.
        Screen.fillArray(pixelBuffer, 0);
        titleBackground.setPosition((screenWidth - titleBackground.getWidth()) / 2, (screenHeight - titleBackground.getHeight()) / 2);
        int i = 0;
        while (i < 5) {
            clearBottomBar(graphics);
            titleBackground.paint(graphics);
            int num = i;
            // Frame i draws the buffer 5 - i times, so the five frames draw it 5, 4, 3, 2 and then
            // 1 time, over about one second.
            while (num < 5) {
                Screen.drawBuffer(graphics, pixelBuffer);
                num++;
            }
            flushGraphics();
            sleep(200);
            i++;
        }
        titleBackground.setPosition((screenWidth - titleBackground.getWidth()) / 2, (screenHeight - titleBackground.getHeight()) / 2);
    }
    // 讀取存檔記錄 8 寫入 saveData
    private void loadSaveData(RecordStore recordStore, int sId) {
        // Starts from default record values, so fields not reached when parsing fails keep those
        // defaults and are still copied into saveData.
        SaveRecord state = new SaveRecord();
        try {
            // Record 8 holds the position: a UTF image name, an int map id, five bytes (cellY,
            // cellX, facing, speedX, speedY) and a UTF saved name.
            byte[] data = recordStore.getRecord(8);
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                state.imageName = dataInputStream.readUTF();
                state.mapId = dataInputStream.readInt();
                state.cellY = dataInputStream.readByte();
                state.cellX = dataInputStream.readByte();
                state.facing = dataInputStream.readByte();
                state.speedX = dataInputStream.readByte();
                state.speedY = dataInputStream.readByte();
                state.savedName = dataInputStream.readUTF();
                dataInputStream.close();
                byteArrayInputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            saveData.imageName = state.imageName;
            saveData.facing = state.facing;
            saveData.mapId = state.mapId;
            saveData.cellY = state.cellY;
            saveData.cellX = state.cellX;
            saveData.speedX = state.speedX;
            saveData.speedY = state.speedY;
            MusicPlayer.savedName = state.savedName;
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    private void loadSwitches(RecordStore recordStore, int sId) {
        try {
            byte[] data2 = recordStore.getRecord(9);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data2);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // Record 9 holds one byte per switch. A zero byte turns the switch on; any other byte
            // leaves the value from the fresh AnimationData.
            for (int b = 0; b < saveData.switches.length; b++) {
                // A record shorter than the switch array throws at the first missing byte, and the
                // remaining switches stay as they were.
                if (dataInputStream.readByte() == 0)
                    saveData.switches[b] = true;
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadCounters(RecordStore recordStore, int sId) {
        try {
            byte[] data2 = recordStore.getRecord(10);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data2);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // Record 10 holds one int per counter, in array order.
            for (int b = 0; b < saveData.counters.length; b++) {
                saveData.counters[b] = dataInputStream.readInt();
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadSections(RecordStore recordStore, int sId) {
        int found = 0;
        try {
            // Records from 11 upward are packed only for sections that exist, in sectionIds order.
            // For example, with three ids where only the second has no section, the first reads
            // record 11 and the third reads record 12.
            for (int b = 0; b < saveData.sectionIds.length; b++) {
                byte[] section;
                if ((section = saveData.getSection(saveData.sectionIds[b])) != null) {
                    byte[] data = recordStore.getRecord(found + 11);
                    for (int i = 0; i < section.length; i++) {
                        // Copies section.length bytes. A shorter record throws, which is caught
                        // below and stops loading every later section.
                        section[i] = data[i];
                    }
                    found++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void clearBottomBar(Graphics graphics) {
        graphics.setColor(0);
        // Fills the strip between the logical screen and the real canvas; for a canvas 220 high
        // and a screen 200 high, that is a 20-pixel band. When the canvas is not taller than the
        // screen, the height is zero or less and nothing is drawn.
        graphics.fillRect(0, screenHeight, canvasWidth, canvasHeight - screenHeight);
    }
    public static Image loadImage(String imagePath) {
        try {
            return Image.createImage(imagePath);
        } catch (IOException ex) {
            System.out.println(new StringBuffer().append("載入圖片").append(imagePath).append("錯誤").toString());
            // Returns null when the image cannot be read, after printing the path.
            return null;
        }
    }
    private static Sprite createSprite(String imagePath, int frameCount, int animSpeed) {
        Image image = loadImage(imagePath);
        // Builds a single-frame sprite whose frame is the whole image.
        return new Sprite(image, image.getWidth(), image.getHeight());
    }
    public static void waitKeysReleased(GameCanvas canvas) {
        // Through virtual dispatch this calls the overridden getKeyStates, so each pass also
        // consumes any pending soft-key code.
        while (canvas.getKeyStates() != 0)
            ;
    }
    public static void waitForKey(GameCanvas canvas, int keyCode) {
        waitKeysReleased(canvas);
        // Waits for release first so the key that led here does not count, then polls every 100 ms
        // until the state equals keyCode exactly.
        while (canvas.getKeyStates() != keyCode)
            sleep(100);
    }
    public static void sleep(int milliseconds) {
        try {
            // An interrupted sleep is printed and cut short, not passed on.
            Thread.sleep(milliseconds);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        // Covers only the logical screen, not the strip below it that clearBottomBar handles.
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
       
    // 依按鍵方式轉換上次按下的軟鍵，其餘交給 GameCanvas
    public final int getKeyStates() {
        // Reading clears the pending code, so each press is seen once. Soft keys are not in the
        // GameCanvas bitmask, so keyPressed stores the raw code and this maps it per layout onto
        // -6 or -7 (layout 3 swaps them); KEY_POUND and KEY_STAR pass through. A code
        // missing from the layout's table is dropped and the game-action bitmask is returned
        // instead.
        int keyCode = lastKeyCode;
        lastKeyCode = 0;
        if (keyLayout == 0) {
            switch (keyCode) {
                case -7:
                    return -7;
                case -6:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } else if (keyLayout == 1) {
            switch (keyCode) {
                // In this table the raw codes -22 and -21 become -7 and -6.
                case -22:
                    return -7;
                case -21:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } else if (keyLayout == 2) {
            switch (keyCode) {
                case -22:
                    return -7;
                case -21:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } else if (keyLayout == 3) {
            switch (keyCode) {
                case -7:
                    return -6;
                case -6:
                    return -7;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } else if (keyLayout == 4) {
            switch (keyCode) {
                // In this table the raw codes -11 and -10 become -7 and -6.
                case -11:
                    return -7;
                case -10:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        }
        // No pending code, or one outside the table, yields the GameCanvas game-action state.
        return super.getKeyStates();
    }
    protected final void keyPressed(int keyCode) {
        // Only the latest code is kept; a second press before the next read replaces the first.
        lastKeyCode = keyCode;
    }
    protected final void keyRepeated(int keyCode) {
        // A held key stores its code again, so the menu keeps seeing it on later polls.
        lastKeyCode = keyCode;
    }
}
