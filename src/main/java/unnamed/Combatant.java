package unnamed;

import current.EffectUtil;
import current.ItemData;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

/**
 * One fighter in a battle: an ItemData with its figure, portrait, states and chosen action.
 * Status 0 is fine, 2 dead (from HP), 3 using a skill.
 */
public final class Combatant {
    public ItemData data;
    public Level2 figure;
    Sprite portrait;
    public Vector states = new Vector();
    int actionType;
    int actionId;
    int target;
    boolean turnDone;

    private int x;
    private int y;
    private int side;
    private int status;
    private boolean movable = true;
    /** Sheet id the figure was loaded from, -1 before the first. */
    private int frameSet = -1;

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    final void setX(int x) {
        this.x = x;
    }

    final void setY(int y) {
        this.y = y;
    }

    final int getHeight() {
        return figure == null ? 0 : figure.height;
    }

    /** 0 party, 1 enemies. */
    final void setSide(int side) {
        this.side = side;
    }

    public final int getSide() {
        return side;
    }

    /** Shows the figure sheet set at the combatant's place; the same sheet is not loaded again. */
    final void setFrameSet(int set) {
        if (set == frameSet && figure != null) {
            return;
        }
        Level2 sheet = Level2.load(set, "/file/newsprite/");
        if (sheet == null) {
            return;
        }
        frameSet = set;
        if (AnimationData.simpleEffects) {
            sheet.colorEnabled = false;
        }
        sheet.setPosition(x, y);
        figure = sheet;
    }

    /**
     * Status from HP, and the figure follows: a party member shows its down figure while dead and
     * its battle figure otherwise (frame sets 0 and 1); a living enemy shows its figure untinted,
     * so one brought back after fading out is seen again.
     */
    final void refresh() {
        status = data.getHp() <= 0 ? 2 : 0;
        if (side == 0) {
            setFrameSet(data.getFrameSets()[status == 2 ? 0 : 1]);
        } else {
            if (figure == null) {
                setFrameSet(data.category);
            }
            if (status != 2 && figure != null) {
                figure.tinted = false;
                figure.color = 0xffffffff;
            }
        }
    }

    /** Keeps the figure at the combatant's place. */
    final void update() {
        if (figure != null) {
            figure.setPosition(x, y);
        }
    }

    public final int getMaxHp() {
        return data.getMaxHp() * rate(0) / 100;
    }

    public final int getMaxMp() {
        return data.getMaxMp() * rate(1) / 100;
    }

    final int getSpeed() {
        return data.getAgility() * rate(2) / 100;
    }

    /** The product of the states' rates for max HP (0), max MP (1) or speed (2), in percent. */
    private int rate(int kind) {
        int rate = 100;
        for (int i = 0; i < states.size(); i++) {
            EffectUtil state = (EffectUtil) states.elementAt(i);
            rate = rate * (kind == 0 ? state.hpRate : kind == 1 ? state.mpRate : state.speedRate) / 100;
        }
        return rate;
    }

    public final int getStatus() {
        return status;
    }

    final boolean isMovable() {
        return movable;
    }

    final void setMovable(boolean movable) {
        this.movable = movable;
    }

    final void setStatus(byte status) {
        this.status = status;
    }
}
