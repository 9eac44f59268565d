package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The actor that shows an event on the map. Its active page decides its sheet, whether it is
 * drawn and whether it blocks; selfClass is set only while a page shows it, so that a move route
 * can move it.
 */
public final class Frame extends Mover {
    Class selfClass;
    /** The page now active, null for none. */
    SpawnRule rule;
    private int spriteId = -1;

    Frame(Level level) {
        super(Image.createImage(1, 1), 1, 1);
        this.level = level;
    }

    /** Places the event on cell x, y; it faces south. */
    final void init(byte x, byte y) {
        blocks = false;
        setPosition(x, y);
    }

    /** Takes on page rule (null: no page is active). */
    final void showPage(SpawnRule rule) {
        this.rule = rule;
        leave();
        if (rule == null) {
            blocks = false;
            selfClass = null;
            setVisible(false);
            return;
        }
        if (!rule.hidden && rule.sheetId != spriteId) {
            spriteId = rule.sheetId;
            setSprite(spriteId);
        }
        blocks = rule.layer == 1;
        setVisible(!rule.hidden);
        selfClass = rule.hidden ? null : getClass();
        setPosition(x, y);
    }
}
