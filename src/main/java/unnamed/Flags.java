package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The event interpreter: runs a list of event commands. */
public final class Flags {

    /** Kind of the battle-start command. */
    static final int BATTLE = 25;

    /** Battle start: one of the troops, each as likely. */
    static final class BattleStart extends Screen {
        int[] troops;

        BattleStart(int[] troops) {
            this.troops = troops;
            kind = BATTLE;
        }
    }

    /** Runs the commands in order; a lost battle stops the rest. */
    final void runActions(Vector commands) {
        for (int i = 0; commands != null && i < commands.size() && !Game.instance.over; i++) {
            Screen command = (Screen) commands.elementAt(i);
            switch (command.kind) {
                case 1:
                    showText((TextWindow) command);
                    break;
                case 9:
                    ((EventRunner) command).run();
                    break;
                case 13:
                    ((EffectSprite) command).draw();
                    break;
                case 19:
                    ((MenuScreen) command).runMenu(this);
                    break;
                case 37:
                    ((ConditionalBranch) command).execute(this);
                    break;
                case 47:
                    ((EntityMatcher) command).notifyMatching();
                    break;
                case BATTLE:
                    Game game = Game.instance;
                    game.battle(new BattleScene(game.gameCanvas, game.graphics, ((BattleStart) command).troops));
                    break;
            }
        }
    }

    /** The list a choice or a branch picked. */
    final void runBranch(Vector commands) {
        runActions(commands);
    }

    /**
     * Shows a text window: the frame at the bottom (middle when centered), the background picture
     * (styles 1-3) on the frame's top left corner (styles 2-3: at x backgroundX) with the icon in it
     * and the name label over it. The text types out by charDelay ms a character (a held key
     * shows the page at once); a full window or the end waits for a key.
     */
    private void showText(TextWindow w) {
        Game game = Game.instance;
        Graphics g = game.graphics;
        int tile = game.frameLayer.getWidth();
        int screenHeight = TitleCanvas.screenHeight;
        w.frameTop = w.centered ? (screenHeight - game.frameHeight) / 2 : screenHeight - game.frameHeight;
        int top = w.frameTop + (game.frameHeight - TitleCanvas.lineHeight * w.maxLines) / 2;
        w.line0Y = top;
        w.line1Y = top + TitleCanvas.lineHeight;
        w.line2Y = top + TitleCanvas.lineHeight * 2;
        int textX = w.posX > 0 ? w.posX : tile;
        int glyphs = (TitleCanvas.screenWidth - textX - tile) / TitleCanvas.charWidth;
        w.line0Width = glyphs;
        w.line1Width = glyphs;
        w.line2Width = glyphs;
        if (w.style != 0) {
            if (w.background == null)
                w.background = TitleCanvas.loadImage(new StringBuffer("/images/").append(w.backgroundName).toString());
            if (w.hasIcon && w.iconImage == null)
                w.iconImage = TitleCanvas.loadImage(new StringBuffer("/images/").append(w.iconName).toString());
            w.originX = w.style == 1 ? 0 : w.backgroundX;
            w.originY = w.frameTop - w.background.getHeight();
            w.shadowY = w.originY + (w.background.getHeight() - g.getFont().getHeight()) / 2;
        }
        TitleCanvas.waitKeysReleased(game.gameCanvas);
        String text = w.text;
        int start = 0;
        boolean fast = false;
        for (int end = 1; end <= text.length(); end++) {
            g.setColor(TitleCanvas.dialogTextColor);
            boolean full = w.drawText(text, g, w.background, w.iconImage, textX, start, end, glyphs);
            if (!full && end < text.length()) {
                if (fast)
                    continue;
                game.gameCanvas.flushGraphics();
                fast = game.gameCanvas.getKeyStates() != 0;
                TitleCanvas.sleep(w.charDelay);
                continue;
            }
            game.gameCanvas.flushGraphics();
            TitleCanvas.waitKeysReleased(game.gameCanvas);
            while (game.gameCanvas.getKeyStates() == 0)
                TitleCanvas.sleep(50);
            TitleCanvas.waitKeysReleased(game.gameCanvas);
            // the next page starts after the line break that filled this one
            start = end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
            end = start;
            fast = false;
        }
    }
}
