/*
 * Runs one turn-based battle on a MIDP GameCanvas. It picks an enemy troop, then loads the troop,
 * its events, the party and the sprites one step per frame, and after that loops: draw, update,
 * read keys, until endBattle sets the stop flag. The phase field steers everything. The input
 * phase collects one command per party member through a small menu state machine. The animation
 * phase walks the shared action queue through fight sub-states that pay costs, compute and show
 * results, apply them and run triggered events. Rendering and logic share the number slots, hit
 * flags and shownHp, so the order in which these are filled and drawn matters.
 */
package unnamed;

import current.EffectUtil;
import current.GameState;
import current.ItemData;
import current.ItemDef;
import current.RPGMIDlet;
import current.SkillDef;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BattleScene implements Layout {

    // Battle phase constants
    static final byte PHASE_INIT = 0;
    static final byte PHASE_INPUT = 1;
    static final byte PHASE_ANIM = 2;
    static final byte PHASE_VICTORY = 3;
    static final byte PHASE_GAME_OVER = 4;

    /**
     * Both constructors set this to the scene being built. loadMonster reaches getClass through
     * it, so a scene must exist before any monster file is read.
     */
    public static BattleScene instance;
    /**
     * Set only by endBattle. The main loop in run keeps drawing and updating while it is false.
     */
    private boolean stopped;

    // Enemy grouping
    private int[] groupIds;
    /**
     * These run parallel to groupIds: a weight per group and a switch index per group, where -1
     * makes the group eligible whatever the switches say. Both stay null when the equal-chance
     * constructor is used.
     */
    private int[] groupWeights;
    private int[] groupFlags;
    /**
     * Counts passes since a key was last acted on. Keys are handled once it exceeds 3, and it
     * drops back to 0 whenever the key state is non-zero, so a held key repeats every fourth pass.
     */
    private int keyDelay = 0;

    /**
     * Holds one of the PHASE_ constants. render, update and the key switch in run all branch on
     * it; setPhase changes it together with the entry work of the new phase.
     */
    byte phase;
    /**
     * Input sub-state: 0 is the action menu, 1 target choice, 2 the skill list, 3 the item list.
     * listPanel is set from it in most transitions, so the matching list is drawn.
     */
    private byte menuState;
    /**
     * Holds the menuState that was current when confirm was last pressed. Cancel during target
     * choice returns to it, and drawMenu reads it to choose the icon while a target is being
     * picked.
     */
    private byte prevMenuState;

    // Fight sub-state
    byte fightState;

    // Item / skill lists
    private Vector itemList;
    /**
     * Holds the stack counts, kept index-aligned with itemList by loadItems so render can show
     * each entry's count.
     */
    private Vector itemCounts;
    private Vector skillList;
    /**
     * True while some loaded battle event still has a pending command. Fight state 4 skips the
     * whole event scan when it is false, and recomputes it after each scan.
     */
    private boolean eventsPending;
    /**
     * Selects which list render draws on top: 2 the skills, 3 the items, any other value none.
     */
    private byte listPanel;

    /**
     * Sizes of the party and enemies arrays. Their sum is actionCount, and the larger one sizes
     * the per-target arrays.
     */
    int partyCount;
    int enemyCount;
    private int groupId;
    private Vector events;
    /**
     * Computes hit, critical and damage in prepareResults and applies them in applyResults, each
     * time for the current actor and one target.
     */
    private BattleRules resolver;
    /**
     * Holds party members in the order they appear in the object list. The index also selects the
     * portrait, gauge and shownHp slot and the layout offsets for them.
     */
    Combatant[] party;
    /**
     * Holds enemies in troop layout order. A defeated or fled enemy stays in the array; only its
     * figure is hidden.
     */
    Combatant[] enemies;
    /**
     * The combatant whose queue row is being played. Fight state 0 sets it, and the result,
     * message and end-of-turn code all read it.
     */
    private Combatant activeActor;

    /**
     * The shared GameState. Items chosen in the menu are taken from it and given back through it,
     * and battle drops are added to it.
     */
    GameState inventory;

    private Sprite menuIcon;
    private Sprite menuSelect;
    private Sprite cursorSprite;
    Sprite battleBg;
    private Sprite gaugeFrame;
    private Sprite mpBar;
    private Sprite hpBar;
    private Sprite redNumber;
    private Sprite whiteNumber;
    private Sprite blueNumber;
    private Sprite mediumWhiteNumber;
    private Sprite largeWhiteNumber;
    private Sprite mediumGreenNumber;
    private Sprite missIcon;
    private Sprite immuneIcon;
    private Sprite itemIcon;
    private Sprite skillIcon;
    private Sprite stateIcon;
    private Sprite scrollArrow;
    Sprite topBar;

    /**
     * Frames left for the current effect. Fight state 1 sets it to 1, render plays the animation
     * while it is positive, and fight state 2 keeps counting it below zero; a negative value means
     * the effect is over.
     */
    private int effectFrames;
    /**
     * Highlighted entry of the action menu, 0 to 4. The confirm switch reads it as attack, skills,
     * items, escape and auto battle.
     */
    private int menuIndex;
    /**
     * Party member whose command is being chosen during input; the cursor, highlighted portrait
     * and skill list belong to this member.
     */
    int activeIndex;

    // Target selection state
    private int targetIndex;
    /**
     * Target kind from the chosen skill or item. Kinds 1, 3 and 7 aim at one party member, 7 being
     * the actor itself. Kinds 2 and 4 cover the whole party. Kinds 5 and 8 aim at one enemy, 6 at
     * the enemies together. Kinds 3 and 4 take effect only on fallen members.
     */
    private int targetType;
    /**
     * 0 while a party member's action plays, 1 for an enemy. This picks which branch of the
     * animation code in render builds the figure list.
     */
    private int actingSide;

    // Status display
    String message;
    /**
     * Description of the highlighted skill or item. drawMessages shows it in the list states and
     * scrolls it when it is longer than a line.
     */
    private String helpText = "";
    /**
     * Set by the auto entry. While true, a finished round goes straight into the next animation
     * round instead of back to input. The cancel key during animation clears it.
     */
    private boolean autoBattle;
    /**
     * When true, choosing escape only shows a message and the battle continues.
     */
    boolean noEscape;

    // Battle result
    public boolean escaped;
    /**
     * Result of the latest enemy flee roll. Fight state 5 reads it to hide the fleeing figure
     * after the message.
     */
    private boolean enemyFled;
    /**
     * Set when the party chooses escape. The next animation phase starts in fight state 5 to show
     * the result. Moving through the action menu clears it again.
     */
    private boolean escapeAttempt;

    /**
     * Start time of fight state 5. It is compared with nowTime so the escape or flee message stays
     * for 500 ms.
     */
    private long turnStartTime;
    private long nowTime;

    // 1: enemies skip their turn, 2: party skips its turn
    private byte skipSide;

    /**
     * Current music player. playBgm replaces it and stopBgm closes it.
     */
    Player bgm;
    /**
     * Highlight pixels, highlightWidth by highlightHeight of one constant value. They are drawn
     * with alpha processing behind the selected list entry.
     */
    private int[] highlightPixels;

    /** Size of the highlight drawn behind the selected list entry. */
    private int highlightWidth = 73;
    private int highlightHeight = 16;

    // Item scroll
    private int itemCursor;
    /**
     * Item list scroll state: total, page size, current page and page count. The cursor is an
     * absolute index into itemList, and after most moves the page is recomputed as itemCursor /
     * itemsPerPage.
     */
    private int itemTotal;
    private int itemsPerPage;
    private int itemPage;
    private int itemPageCount;

    // Skill scroll
    private int skillCursor;
    /**
     * Skill list counterpart of the item scroll fields. The cursor counts from the top of the list
     * as drawn, which is skillList read from its last element backwards.
     */
    private int skillTotal;
    private int skillsPerPage;
    private int skillPage;
    private int skillPageCount;

    /**
     * Item or skill picked in a list and waiting for a target. During animation the same fields
     * hold the definition of the action being played.
     */
    ItemDef pendingItem;
    SkillDef pendingSkill;

    // Action resolution
    int actionIndex;
    /**
     * Queue length, partyCount + enemyCount. Fight state 3 ends the round when actionIndex reaches
     * it.
     */
    private int actionCount;
    /**
     * Action order, one row per combatant: [0] side (0 party, 1 enemy), [1] index into that side's
     * array, [2] speed used for sorting and, while shuffling, as a taken-slot marker.
     */
    int[][] actionQueue;

    // Hit effects
    private int fadeCountdown;
    /**
     * Set together with fadeCountdown whenever an enemy falls or flees. Fight state 2 hides
     * flagged figures when the countdown reaches zero, and no action finishes while it is set.
     */
    private boolean fadePending;
    /**
     * Per-enemy fade marks. render lowers their alpha each frame and fight state 2 hides them and
     * clears the marks.
     */
    private boolean[] defeatFlags;
    /**
     * Whether each target was hit. Group kinds index it by member or enemy index, single kinds use
     * slot 0. applyResults skips targets marked as missed for attacks and skills.
     */
    private boolean[] hitFlags;
    /**
     * Per number slot: true draws digits, false draws the miss icon. setNumber also reads it to
     * decide whether to restart the slot's countdown.
     */
    private boolean[] numberVisible;
    /**
     * Per number slot, copied from BattleRules.immune after an effect is applied to an enemy. It
     * is cleared again for an enemy that fell, so no immune icon shows on it.
     */
    private boolean[] immuneFlags;
    /**
     * Critical result of the last target computed. It switches every number of the action to the
     * large font and lifts enemy numbers 3 px higher.
     */
    private boolean criticalFlag;

    /**
     * Per number slot: [0] value, [1] x just right of the digits, [2] y, [3] digit count, [4]
     * frame countdown that starts at 14.
     */
    private int[][] numberPos;
    /**
     * Per number slot: the digits of the absolute value, ones at index 1, tens at 2 and so on;
     * index 0 is unused.
     */
    private int[][] digitBuf;
    /**
     * True while damage numbers are on screen. Fight state 2 sets it when the effect ends, counts
     * the slots down, and clears it once results are applied.
     */
    private boolean numbersShowing;
    /**
     * True while immune icons are on screen, after the numbers. Fight state 2 counts the same slot
     * countdowns down again and clears it when they run out.
     */
    private boolean immuneShowing;

    /**
     * Number slots in use. prepareResults, applyResults and the end-of-turn code each set it for
     * the display that follows.
     */
    private int numberCount;

    // Turn tracking
    public int rounds;
    /**
     * Index of the victory or game-over message being drawn. Keys advance it during victory.
     */
    private int messageIndex;
    private Vector messages;
    /**
     * Counts from 15 down to 1. tickAnimation then advances animFrame, which steps through 0 to 8
     * and chooses which state icon an enemy shows.
     */
    private int frameTimer;
    private int animFrame;
    private int effectId;

    /**
     * Set and cleared by event commands 23 and 24. While set, a finished action moves to the next
     * queue row without victory, defeat or end-of-turn checks, and rounds follow each other
     * without input.
     */
    public boolean interrupted;
    /**
     * False after a game over. True after victory or a battle ended by an event command.
     */
    public boolean partySurvived = true;

    GameCanvas canvas;
    Graphics graphics;

    /**
     * Loading step that run advances from 0 to 10, one per pass. drawLoading also uses it as the
     * height of the curtain strips.
     */
    private int initStep = 0;
    /**
     * Set to 2 by initFont. drawLoading draws its strips only for that value.
     */
    private int loadingStyle;
    /**
     * Full-screen pixel array of one constant value. It is built on the first game over and
     * stacked over the scene every third frame after that.
     */
    private int[] screenBuffer;
    /**
     * Victory message index at which the level-up music starts.
     */
    public int levelUpIndex = 0;
    /**
     * Updates since game over began. The overlay starts after 8, and the battle ends after 40.
     */
    private int gameOverFrames = 0;
    /**
     * Entries per list row. At 1, the column i % cursorStep is always 0 and each entry gets its
     * own row, and up or down moves the cursor by one.
     */
    private int cursorStep;
    /**
     * How many characters of charWidth fit in the help panel. Help text longer than this scrolls
     * instead of being centred.
     */
    private int charsPerLine;
    public int charWidth;
    /**
     * x, y pairs for party members relative to the background's top-left, chosen by party size.
     */
    private int[] memberPositions;
    /**
     * Top-left of the list entries, a few pixels inside the first panel rectangle.
     */
    private int menuX;
    private int menuY;
    /**
     * Party index of the latest party actor. paintStatus lights that member's portrait.
     */
    private int actingMember;
    /**
     * Per-member HP as drawn during fight states 1 and 2. The gauges keep the value from before
     * the action until it has fully finished.
     */
    private int[] shownHp;
    private String bgmName;
    /**
     * Left x of the scrolling help text. It moves 1 px left per frame and is set back to a third
     * of the way across the help panel when the list cursor moves up or down.
     */
    private int scrollX = rects[4] + rects[6] / 3;
    /**
     * First character of helpText not yet scrolled past the panel's left edge; the next field
     * holds how many characters are drawn from it.
     */
    private int scrollStart;
    private int scrollCharCount;
    /**
     * Where scrolled-out help text re-enters, 20 px short of the help panel width.
     */
    private int scrollWrapX = rects[6] - 20;
    /**
     * Smallest character width used to place the MP cost after a skill name.
     */
    private int minCharWidth = 15;

    // ── Constructors ──────────────────────────────────────────────────

    /** Equal-chance enemy group. */
    public BattleScene(GameCanvas canvas, Graphics graphics,
            int[] groupIds) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.groupIds = groupIds;
        instance = this;
        // Equal chance: the shifted random value lies in 0 to 65535, so the modulo always yields a
        // valid index. With three groups a value of 40000 gives 40000 % 3 = 1.
        groupId = groupIds[(random.nextInt() >>> 16) % groupIds.length];
        initFont();
    }

    /** Weighted enemy group selection. */
    public BattleScene(GameCanvas canvas, Graphics graphics,
            int[] groupIds, int[] weights,
            int[] flags) {
        // Weighted variant. The flags restrict which groups can appear, as handled in
        // pickEnemyGroup.
        this.canvas = canvas;
        this.graphics = graphics;
        this.groupIds = groupIds;
        this.groupWeights = weights;
        this.groupFlags = flags;
        instance = this;
        groupId = pickEnemyGroup();
        initFont();
    }

    /** Initialize font metrics and layout constants. */
    private void initFont() {
        loadingStyle = 2;
        // Character width is the current font's width of the string from GameText.oneLabel(). Text
        // layout, help scrolling and the MP cost positions multiply or divide by it.
        charWidth = graphics.getFont().stringWidth(GameText.oneLabel());
        graphics.getFont().getHeight();
        // Example: a help panel 170 px wide with a 12 px character gives (170 - 10) / 12 = 13
        // characters per line.
        charsPerLine = (rects[6] - 10) / this.charWidth;
        cursorStep = 1;
        // Both lists show five entries per page.
        itemsPerPage = 5;
        skillsPerPage = 5;
    }

    /** Pick enemy group by weighted random and switch flags. */
    private int pickEnemyGroup() {
        int total = 0;
        // A single group needs no roll, so weights and flags are not read at all.
        if (groupIds.length == 1) {
            return groupIds[0];
        }
        // First pass: sum the weights of groups whose flag is -1 or whose switch is on.
        for (int i = 0; i < groupWeights.length; i++) {
            if (groupFlags[i] == -1
                    || Game.instance.progress.switches[groupFlags[i]]) {
                total += groupWeights[i];
            }
        }
        // No eligible weight: fall back to the first group rather than take a modulo by zero.
        if (total == 0) {
            return groupIds[0];
        }
        // Roll 0 to total-1. The second pass walks the same eligible groups and returns the one
        // whose half-open range [low, high) holds the roll. Example: weights 3, 5, 2 with the
        // middle group's switch off give a total of 5; rolls 0 to 2 pick the first group and 3 to
        // 4 the third.
        int roll = (random.nextInt() >>> 16) % total;
        int low = 0;
        int high = 0;
        for (int i = 0; i < groupWeights.length; i++) {
            if (groupFlags[i] == -1
                    || Game.instance.progress.switches[groupFlags[i]]) {
                high += groupWeights[i];
                if (low <= roll && roll < high) {
                    return groupIds[i];
                }
                low = high;
            }
        }
        // Fallback when no range matched the roll.
        return groupIds[0];
    }

    // ── Phase management ──────────────────────────────────────────────

    /** Transition to a new battle phase with appropriate setup. */
    private void setPhase(byte phase) {
        // Stores the phase, then runs its entry work. Callers rely on these side effects; for
        // example, entering PHASE_ANIM chooses the enemy actions and the action order.
        this.phase = phase;
        switch (phase) {
            case PHASE_INIT:
                // Battle start: build the first action order
                skipSide = 0;
                // Fill the queue party first with jittered speeds, then sort it fastest first. run
                // calls this once the queue and combatants exist and before the first round.
                orderActions((byte) 2);
                orderActions((byte) 0);
                listPanel = 0;
                break;

            case PHASE_INPUT:
                // Player input: reset menu, refresh states, find first actor
                menuIndex = 0;
                menuState = 0;
                // Recompute who can move: a combatant carrying state 1 is not movable this round.
                for (int i = 0; i < partyCount; i++) {
                    party[i].setMovable(
                            !EffectUtil.hasState(party[i].states, 1));
                }
                for (int i = 0; i < enemyCount; i++) {
                    enemies[i].setMovable(
                            !EffectUtil.hasState(enemies[i].states, 1));
                }
                // Start at member 0 and step past members who cannot act. If the last member is
                // reached, the round starts at once through PHASE_ANIM, and the help text and
                // panel reset below still run after that nested call.
                activeIndex = 0;
                // Skip dead/dormant party members
                while (!isActive(party[activeIndex])
                        || isDead(party[activeIndex])) {
                    if (activeIndex == partyCount - 1) {
                        setPhase(PHASE_ANIM);
                        break;
                    }
                    activeIndex++;
                }
                updateHelpText();
                listPanel = 0;
                break;

            case PHASE_ANIM:
                // Round start: choose enemy actions and the action order
                System.out.println("●回合開始");
                // Re-check the party's movability before the round's actions are fixed.
                for (int i = 0; i < partyCount; i++) {
                    party[i].setMovable(
                            !EffectUtil.hasState(party[i].states, 1));
                    // Confirming an item in the menu already takes one from the inventory (see the
                    // target confirm), and fight state 1 takes another when the action plays. So
                    // one is put back here for each living member who can move and whose action
                    // is an item; one who cannot move chose nothing this round. Cancelling back to
                    // a member in the menu refunds it the same way.
                    if (party[i].getStatus() != 2 && party[i].isMovable()
                            && party[i].actionType == 2) {
                        ItemDef itemDef = RPGMIDlet.app.gameState
                                .getItem(party[i].actionId);
                        this.inventory.addItem(itemDef.id, 1);
                    }
                    // A fallen member chose nothing: revived this round, it waits for the next.
                    if (party[i].getStatus() == 2) {
                        party[i].actionType = 5;
                    }
                }
                for (int i = 0; i < enemyCount; i++) {
                    enemies[i].setMovable(
                            !EffectUtil.hasState(enemies[i].states, 1));
                }
                actionIndex = 0;
                try {
                    // Each enemy either flees or picks a skill. Any exception in this block is
                    // logged and the round goes on with whatever was already set.
                    for (int i = 0; i < enemyCount; i++) {
                        // Flee check
                        if ((random.nextInt() >>> 16) % 100 + 1
                                <= enemies[i].data.getFleeRate()) {
                            enemies[i].actionType = 3;
                        } else {
                            // Select skill via weighted random
                            Vector weights = enemies[i].data.getSkillWeights();
                            int total = 0;
                            int low = 0;
                            int high = 0;
                            // Total of the skill weights read from the monster file, parallel to
                            // its skill list.
                            for (int k = 0; k < weights.size(); k++) {
                                total += ((Integer) weights
                                        .elementAt(k))
                                        .intValue();
                            }
                            int chosen = 0;
                            // Weighted pick with a roll of 1 to total and half-open ranges (low,
                            // high]. Example: weights 60, 30, 10 choose skill 0 on rolls 1 to 60,
                            // skill 1 on 61 to 90 and skill 2 on 91 to 100. A zero total leaves
                            // skill 0.
                            if (total != 0) {
                                int roll = (random
                                        .nextInt()
                                        >>> 16)
                                        % total + 1;
                                for (int k = 0; k < weights.size(); k++) {
                                    high += ((Integer) weights
                                            .elementAt(k))
                                            .intValue();
                                    if (low < roll
                                            && roll <= high) {
                                        chosen = k;
                                        break;
                                    }
                                    low = high;
                                }
                            }
                            // Skill ids are stored as strings in the monster's skill list, so the
                            // chosen entry is parsed before its definition is built.
                            SkillDef skill = new SkillDef(
                                    Integer.parseInt((String) enemies[i].data
                                    .getSkills().elementAt(
                                            chosen)));
                            enemies[i].actionId = skill.id;
                            // Set target by attack target type
                            switch (skill.targetType) {
                                case 1:
                                    enemies[i].target = pickTarget(
                                            party);
                                    break;
                                case 2:
                                    enemies[i].target = 0;
                                    break;
                                case 5:
                                    enemies[i].target = pickTarget(
                                            enemies);
                                    break;
                                case 6:
                                    enemies[i].target = 0;
                                    break;
                                case 8:
                                    enemies[i].target = i;
                                    break;
                                default:
                                    break;
                            }
                            // Skill 0 is the monster's first listed skill, which loadMonster also
                            // makes its default; it plays as a plain attack (type 0) and the
                            // others as skills (type 1).
                            if (chosen == 0) {
                                enemies[i].actionType = 0;
                            } else {
                                enemies[i].actionType = 1;
                            }
                        }
                    }
                    // Random speed variation, sometimes a fully shuffled order
                    int roll;
                    // One roll of 1 to 100 drives both choices. Below 50 the queue is filled party
                    // first, otherwise enemies first. Below 10 the filled order is replaced by a
                    // random shuffle instead of a speed sort. So 49 in 100 rounds favour the party
                    // on speed ties, and 9 in 100 are shuffled.
                    if ((roll = (random.nextInt() >>> 16) % 100
                            + 1) < 50) {
                        orderActions((byte) 2);
                    } else {
                        orderActions((byte) 3);
                    }
                    if (roll < 10) {
                        orderActions((byte) 1);
                    } else {
                        orderActions((byte) 0);
                    }
                } catch (Exception ex) {
                    System.err.println(
                            "init fight action err!");
                    ex.printStackTrace();
                }
                // Normal rounds begin in fight state 4, so events are checked before the first
                // action.
                fightState = 4;
                // An escape attempt shows its result first; the roll was made when escape was
                // confirmed. A failure sets skipSide 2, so party members pass this round while
                // enemies still act.
                if (escapeAttempt) {
                    turnStartTime = System
                            .currentTimeMillis();
                    fightState = 5;
                    if (escaped) {
                        message = GameText.escapeSucceededMessage();
                    } else {
                        message = GameText.escapeFailedMessage();
                        skipSide = 2;
                    }
                }
                break;

            case PHASE_VICTORY:
                // Victory: drop items, experience and gold
                // Victory and game-over messages add to the same list, which is only created when
                // missing.
                if (messages == null) {
                    messages = new Vector();
                }
                messages.addElement(
                        GameText.battleVictoryMessage());
                // Experience, gold and drops come only from enemies whose status is fallen. An
                // enemy that fled is hidden but not fallen, so it gives nothing.
                int totalExp = 0;
                int totalGold = 0;
                for (int i = 0; i < enemyCount; i++) {
                    if (isDead(
                            enemies[i])) {
                        for (int j = 0; j < ItemData.DROP_COUNT;
                                j++) {
                            int itemId = enemies[i].data.dropItems[j];
                            int dropRate = enemies[i].data.dropRates[j];
                            // A drop switch of 0 means no condition. Otherwise it is a 1-based
                            // switch index, and that switch must be on before the drop is rolled.
                            if (enemies[i].data.dropSwitches[j]
                                    - 1 != -1
                                    && !Game.instance.progress.switches[enemies[i].data.dropSwitches[j]
                                            - 1]) {
                                continue;
                            }
                            // Roll 1 to 1000 that must be below the rate. A rate of 250 drops on
                            // rolls 1 to 249, and a rate of 0 cannot drop.
                            int roll = (random.nextInt() >>> 16)
                                    % 1000 + 1;
                            System.out.println(new StringBuffer()
                                    .append(enemies[i].data.dropItems[j])
                                    .append(" 物品掉落率：")
                                    .append(dropRate)
                                    .append(" 本次開獎號碼：")
                                    .append(roll)
                                    .toString());
                            if (roll < dropRate) {
                                System.out
                                        .println(new StringBuffer()
                                                .append(enemies[i].data.dropItems[j])
                                                .append(" 有掉落！")
                                                .toString());
                                // The first two decimal digits of the id choose the name lookup
                                // for the message: 11 reads the item table and 12 the gear table.
                                // Other ids are added to the inventory without a message.
                                String prefix = String.valueOf(
                                        itemId).substring(
                                                0, 2);
                                if (prefix.equals("11")) {
                                    messages.addElement(
                                            new StringBuffer()
                                                    .append(GameText.gainedPrefix())
                                                    .append(RPGMIDlet.app.gameState
                                                            .getItem(itemId).name)
                                                    .toString());
                                } else if (prefix.equals("12")) {
                                    messages.addElement(
                                            new StringBuffer()
                                                    .append(GameText.gainedPrefix())
                                                    .append(RPGMIDlet.app.gameState
                                                            .getGear(itemId).name)
                                                    .toString());
                                }
                                inventory.addItem(
                                        itemId, 1);
                            }
                        }
                        totalExp += enemies[i].data.getExp();
                        totalGold += enemies[i].data.getGold();
                    }
                }
                messages.addElement(
                        new StringBuffer()
                                .append(GameText.gainedPrefix())
                                .append(GameText.expPrefix())
                                .append(totalExp).toString());
                messages.addElement(
                        new StringBuffer()
                                .append(GameText.gainedPrefix())
                                .append(GameText.goldPrefix())
                                .append(totalGold).toString());
                // Members already at their maximum level gain no experience. checkLevelUp still
                // runs for each member and may append level-up messages.
                for (int i = 0; i < partyCount; i++) {
                    if (party[i].data.getLevel() < party[i].data.getMaxLevel()) {
                        party[i].data.setExp(party[i].data.getExp()
                                + totalExp);
                    }
                    BattleRules.checkLevelUp(party[i].data,
                            messages);
                }
                RPGMIDlet.app.gameState.addGold(totalGold);
                messageIndex = 0;
                // Living members get their figure reloaded from their figureId and put back at
                // their battle position.
                for (int i = 0; i < partyCount; i++) {
                    if (!isDead(party[i])) {
                        party[i].figure = Level2
                                .load(party[i].data.figureId, "/file/newsprite/");
                        if (AnimationData.simpleEffects) {
                            party[i].figure.colorEnabled = false;
                        }
                        party[i].figure.setPosition(
                                party[i].getX(),
                                party[i].getY());
                    }
                }
                // Victory music plays once (loop count 1), replacing the battle music.
                playBgm("/sound/", "system_victory.mid", 1);
                partySurvived = true;
                break;

            case PHASE_GAME_OVER:
                // Game over
                if (messages == null) {
                    messages = new Vector();
                }
                messages.addElement(
                        GameText.partyWipedOutMessage());
                messageIndex = 0;
                gameOverFrames = 0;
                // The overlay is built once and reused. run stacks it with alpha processing every
                // third frame.
                if (screenBuffer == null) {
                    screenBuffer = fillArray(
                            TitleCanvas.screenWidth,
                            TitleCanvas.screenHeight,
                            1426063360);
                }
                partySurvived = false;
                break;

            default:
                break;
        }
    }

    /** Collect the items that can be used in battle. */
    private void loadItems() {
        try {
            // Rebuilds itemList and itemCounts from the inventory, keeping items whose usage is 0
            // or 1. The page count rounds up, so 7 items at 5 per page give 2 pages. When nothing
            // qualifies, the previous cursor and page values stay as they were.
            itemList.removeAllElements();
            itemCounts.removeAllElements();
            int size = inventory.items.size();
            for (int i = 0; i < size; i++) {
                // Inventory entries are int pairs: [0] item id, [1] count.
                int[] entry = (int[]) inventory.items.elementAt(i);
                ItemDef item;
                if ((item = RPGMIDlet.app.gameState.getItem(entry[0])).usage == 0 || item.usage == 1) {
                    itemList.addElement(item);
                    itemCounts.addElement(new Integer(entry[1]));
                }
            }
            if (itemList.size() > 0) {
                itemCursor = 0;
                itemTotal = itemList.size();
                itemPage = 0;
                itemPageCount = itemList.size() / itemsPerPage;
                if (itemList.size() % itemsPerPage > 0) {
                    itemPageCount++;
                }
            }
        } catch (Exception ex) {
            // A failure is logged; the lists keep whatever was added before it.
            System.err.println("\u8b80\u53d6\u53ef\u7528\u9053\u5177\u932f\u8aa4\uff01");
            ex.printStackTrace();
        }
    }

    /** Work out hits and damage numbers for the current action. */
    private void prepareResults() {
        // Computes every target's outcome before anything is applied. Hit flags and number slots
        // are filled here, and applyResults later reads the hit flags. Each slot's numberVisible
        // entry is set before setNumber, because setNumber reads it.
        for (int i = 0; i < hitFlags.length; i++) {
            hitFlags[i] = false;
            numberVisible[i] = false;
        }
        numberCount = 0;
        // Single party target kinds resolve against the actor's target index and use number slot
        // 0.
        switch (targetType) {
            case 1:
            case 3:
            case 7:
                resolver.compute(activeActor, party[activeActor.target]);
                hitFlags[0] = resolver.isHit();
                numberVisible[numberCount] = resolver.isHit();
                criticalFlag = resolver.isCritical();
                setNumber(numberCount, resolver.getDamage(), party[activeActor.target].figure, 0);
                numberCount = 1;
                break;
            // Whole-party kinds compute every member. Kind 2 creates numbers only for living
            // members, kind 4 for all of them. Hit flags stay indexed by member while number slots
            // are packed, so with member 1 fallen under kind 2, member 2's number lands in slot 1.
            case 2:
            case 4:
                for (int i = 0; i < partyCount; i++) {
                    resolver.compute(activeActor, party[i]);
                    hitFlags[i] = resolver.isHit();
                    numberVisible[numberCount] = resolver.isHit();
                    criticalFlag = resolver.isCritical();
                    if (targetType == 2) {
                        if (!isDead(party[i])) {
                            setNumber(numberCount, resolver.getDamage(), party[i].figure, 0);
                            numberCount++;
                        }
                    } else if (targetType == 4) {
                        setNumber(numberCount, resolver.getDamage(), party[i].figure, 0);
                        numberCount++;
                    }
                }
                break;
            case 5:
            case 8:
                resolver.compute(activeActor, enemies[activeActor.target]);
                hitFlags[0] = resolver.isHit();
                numberVisible[numberCount] = resolver.isHit();
                criticalFlag = resolver.isCritical();
                setNumber(numberCount, resolver.getDamage(), enemies[activeActor.target].figure, 1);
                numberCount = 1;
                break;
            // The all-enemy kind skips hidden enemies and packs their numbers into consecutive
            // slots, while hit flags keep the enemy index.
            case 6:
                for (int i = 0; i < enemyCount; i++) {
                    if (enemies[i].figure.visible) {
                        resolver.compute(activeActor, enemies[i]);
                        hitFlags[i] = resolver.isHit();
                        numberVisible[numberCount] = resolver.isHit();
                        criticalFlag = resolver.isCritical();
                        setNumber(numberCount, resolver.getDamage(), enemies[i].figure, 1);
                        numberCount++;
                    }
                }
                break;
            default:
                break;
        }
        // Message while the action plays: a critical plain attack shows the critical-hit text,
        // other attacks and skills the skill name, items the item name.
        if (activeActor.actionType == 0) {
            if (criticalFlag) {
                message = GameText.criticalHitMessage();
                return;
            }
            message = pendingSkill.name;
            return;
        }
        if (activeActor.actionType == 1) {
            message = pendingSkill.name;
            return;
        }
        if (activeActor.actionType == 2) {
            message = pendingItem.name;
        }
    }

    /** Store value, position and digits of a damage number. */
    private void setNumber(int slot, int value, Level2 figure, int side) {
        // Numbers start at the figure's horizontal centre and top edge.
        int x = figure.x + figure.width / 2;
        int y = figure.y;
        numberPos[slot][0] = value;
        numberPos[slot][1] = x;
        numberPos[slot][2] = y;
        numberPos[slot][3] = 0;
        int abs = Math.abs(value);
        // Digit count goes to [3], and the digits of the absolute value, ones first, go from index
        // 1 of digitBuf. A value of 305 stores 5, 0, 3 at indexes 1 to 3 with a count of 3; a
        // value of 0 still counts one digit.
        do {
            numberPos[slot][3]++;
            digitBuf[slot][numberPos[slot][3]] = abs % 10;
        } while ((abs /= 10) > 0);
        // The countdown starts at 14, the number of frames bounceOffsets covers. A visible number
        // longer than 4 digits keeps its earlier countdown.
        if (numberVisible[slot]) {
            switch (numberPos[slot][3]) {
                case 1:
                case 2:
                case 3:
                case 4:
                    numberPos[slot][4] = 14;
                    break;
                default:
                    break;
            }
        } else {
            numberPos[slot][4] = 14;
        }
        // Move x right by count * 7 / 2 (10 px for 3 digits), because render draws the digits
        // leftwards from this point.
        numberPos[slot][1] += numberPos[slot][3] * 7 / 2;
        // Party numbers sit 15 px lower; enemy numbers sit 10 px higher, or 13 px on a critical.
        if (side == 0) {
            numberPos[slot][2] += 15;
            return;
        }
        if (side == 1) {
            numberPos[slot][2] -= criticalFlag ? 13 : 10;
        }
    }

    /** Apply the prepared results to the targets. */
    private void applyResults() {
        // Applies what prepareResults computed, after the numbers have shown. Attacks and skills
        // skip targets marked as missed; items apply without a hit check. Kinds 3 and 4 affect
        // fallen members only. numberCount is set for the immune-icon display that follows.
        for (int i = 0; i < hitFlags.length; i++) {
            immuneFlags[i] = false;
        }
        numberCount = 0;
        if (activeActor.actionType == 1 || activeActor.actionType == 0) {
            switch (targetType) {
                case 1:
                case 7:
                    if (hitFlags[0]) {
                        resolver.apply(activeActor, party[activeActor.target]);
                    }
                    party[activeActor.target].refresh();
                    numberCount = 1;
                    return;
                case 2:
                    for (int i = 0; i < partyCount; i++) {
                        if (!isDead(party[i])) {
                            if (hitFlags[i]) {
                                resolver.apply(activeActor, party[i]);
                            }
                            party[i].refresh();
                            numberCount++;
                        }
                    }
                    return;
                case 3:
                    // Kind 3 applies only when the chosen member has fallen; a living target is
                    // left untouched.
                    if (isDead(party[activeActor.target])) {
                        resolver.apply(activeActor, party[activeActor.target]);
                        party[activeActor.target].refresh();
                    }
                    numberCount = 1;
                    return;
                case 4:
                    for (int i = 0; i < partyCount; i++) {
                        if (isDead(party[i])) {
                            resolver.apply(activeActor, party[i]);
                            party[i].refresh();
                        }
                        numberCount++;
                    }
                    return;
                // An enemy brought down starts its fade and loses its immune mark. A surviving
                // enemy keeps the immune flag from this application.
                case 5:
                case 8:
                    if (hitFlags[0]) {
                        resolver.apply(activeActor, enemies[activeActor.target]);
                        immuneFlags[numberCount] = BattleRules.immune;
                    }
                    enemies[activeActor.target].refresh();
                    if (isDead(enemies[activeActor.target])) {
                        fadeCountdown = 5;
                        defeatFlags[activeActor.target] = true;
                        fadePending = true;
                        immuneFlags[numberCount] = false;
                        return;
                    }
                    numberCount = 1;
                    return;
                // Enemies already fallen are skipped. setNumber then rewrites each enemy's slot,
                // which also restarts its countdown for the immune icons.
                case 6:
                    for (int i = 0; i < enemyCount; i++) {
                        if (!isDead(enemies[i])) {
                            if (hitFlags[i]) {
                                resolver.apply(activeActor, enemies[i]);
                                immuneFlags[i] = BattleRules.immune;
                            }
                            enemies[i].refresh();
                            if (isDead(enemies[i])) {
                                fadeCountdown = 5;
                                defeatFlags[i] = true;
                                fadePending = true;
                                immuneFlags[i] = false;
                            }
                        }
                        setNumber(numberCount, resolver.getDamage(), enemies[i].figure, 1);
                        numberCount++;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // The item branch mirrors the skill branch without hit checks.
        if (activeActor.actionType == 2) {
            switch (targetType) {
                case 1:
                case 7:
                    resolver.apply(activeActor, party[activeActor.target]);
                    party[activeActor.target].refresh();
                    numberCount = 1;
                    return;
                case 2:
                    for (int i = 0; i < partyCount; i++) {
                        if (!isDead(party[i])) {
                            resolver.apply(activeActor, party[i]);
                            party[i].refresh();
                            numberCount++;
                        }
                    }
                    return;
                case 3:
                    if (isDead(party[activeActor.target])) {
                        resolver.apply(activeActor, party[activeActor.target]);
                        party[activeActor.target].refresh();
                    }
                    numberCount = 1;
                    return;
                case 4:
                    for (int i = 0; i < partyCount; i++) {
                        if (isDead(party[i])) {
                            resolver.apply(activeActor, party[i]);
                            party[i].refresh();
                        }
                        numberCount++;
                    }
                    return;
                case 5:
                    resolver.apply(activeActor, enemies[activeActor.target]);
                    immuneFlags[numberCount] = BattleRules.immune;
                    enemies[activeActor.target].refresh();
                    if (isDead(enemies[activeActor.target])) {
                        fadeCountdown = 5;
                        defeatFlags[activeActor.target] = true;
                        fadePending = true;
                        immuneFlags[numberCount] = false;
                        return;
                    }
                    numberCount = 1;
                    return;
                case 6:
                    for (int i = 0; i < enemyCount; i++) {
                        if (!isDead(enemies[i])) {
                            resolver.apply(activeActor, enemies[i]);
                            immuneFlags[i] = BattleRules.immune;
                            enemies[i].refresh();
                            if (isDead(enemies[i])) {
                                fadeCountdown = 5;
                                defeatFlags[i] = true;
                                fadePending = true;
                                immuneFlags[i] = false;
                            }
                        }
                        setNumber(numberCount, resolver.getDamage(), enemies[i].figure, 1);
                        numberCount++;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private boolean allEnemiesGone() {
        // Victory is tested by visibility, not HP: fallen enemies count once their fade has hidden
        // them, and fled enemies count too.
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].figure.visible) {
                return false;
            }
        }
        return true;
    }

    private boolean allPartyDead() {
        // Defeat is tested by status: every party member must be fallen.
        for (int i = 0; i < partyCount; i++) {
            if (!isDead(party[i])) {
                return false;
            }
        }
        return true;
    }

    private void tickAnimation() {
        // animFrame advances once per 15 calls and wraps after 8, so a full cycle takes 135
        // updates.
        if (--frameTimer == 0) {
            frameTimer = 15;
            animFrame = (animFrame + 1) % 9;
        }
    }

    private void updateHelpText() {
        // Action menu: the message names the highlighted command. Target choice: it names the
        // member or enemy, or the side as a whole. Lists: the highlighted entry's description goes
        // into helpText, and the skill list is indexed backwards to match how it is drawn.
        switch (menuState) {
            case 0:
                message = GameText.getActionName(menuIndex);
                return;
            case 1:
                switch (targetType) {
                    case 1:
                    case 3:
                        message = new StringBuffer().append(GameText.targetLabel())
                                .append(party[targetIndex].data.name).toString();
                        return;
                    case 2:
                    case 4:
                        message = GameText.allyAllLabel();
                        return;
                    case 5:
                    case 8:
                        message = enemies[targetIndex].data.name;
                        return;
                    case 6:
                        message = GameText.enemyAllLabel();
                        break;
                    case 7:
                        message = new StringBuffer().append(GameText.targetLabel())
                                .append(party[activeIndex].data.name).toString();
                        return;
                    default:
                        break;
                }
                return;
            case 2:
                if (skillList.size() > 0 && menuState != 1) {
                    helpText = ((SkillDef) skillList.elementAt(skillList.size() - 1 - skillCursor)).description;
                    return;
                }
                break;
            case 3:
                if (itemList.size() > 0 && menuState != 1) {
                    helpText = ((ItemDef) itemList.elementAt(itemCursor)).description;
                }
                break;
            default:
                break;
        }
    }

    /** Draw the loading curtain. */
    private void drawLoading() {
        // Style 2 draws black strips 10 px apart, each initStep px tall. By step 10 the strips
        // meet and cover the screen, closing the curtain as loading ends.
        if (loadingStyle != 1 && loadingStyle == 2) {
            graphics.setColor(0);
            for (int i = 0; i < TitleCanvas.screenHeight / 10; i++) {
                graphics.fillRect(0, i * 10, TitleCanvas.screenWidth, initStep);
            }
        }
    }

    // ── Rendering ─────────────────────────────────────────────────────

    final void render() {
        // Draw order: background, figures, menu, text, cursors, portraits and gauges, state icons,
        // then the open list. In the animation phase the effect, damage numbers, immune icons and
        // fading enemies follow on top.
        paintBackground(this.graphics);
        paintParty();
        paintEnemies();
        drawMenu();
        drawMessages(this.graphics);
        // During input the active member has a cursor. In target choice it switches to the
        // selected frame, and the target or targets get their own cursors.
        if (phase == PHASE_INPUT) {
            switch (menuState) {
                case 0:
                    drawCursor(party[activeIndex].figure, false, 0, 5);
                    break;
                case 1:
                    drawCursor(party[activeIndex].figure, true, 0, 5);
                    switch (targetType) {
                        case 1:
                        case 3:
                            drawCursor(party[targetIndex].figure, false, -5, 5);
                            break;
                        case 2:
                        case 4:
                            for (int i = 0; i < partyCount; i++) {
                                drawCursor(party[i].figure, false, -5, 5);
                            }
                            break;
                        case 5:
                            drawCursor(enemies[targetIndex].figure, false, 0, 5);
                            break;
                        case 6:
                            for (int i = 0; i < enemyCount; i++) {
                                if (!isDead(enemies[i]) && enemies[i].figure.visible) {
                                    drawCursor(enemies[i].figure, false, 0, 5);
                                }
                            }
                            break;
                        case 7:
                            drawCursor(party[activeIndex].figure, false, -5, 5);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    drawCursor(party[activeIndex].figure, false, 0, 5);
                    break;
                case 3:
                    drawCursor(party[activeIndex].figure, false, 0, 5);
                    break;
                default:
                    break;
            }
        }
        // No portrait is lit while actions play.
        if (phase != PHASE_ANIM) {
            paintPortraits(this.graphics, activeIndex);
        } else {
            paintPortraits(this.graphics, -1);
        }
        drawStateIcons();
        switch (listPanel) {
            case 2:
                // Lists are hidden while a target is being chosen.
                if (menuState != 1) {
                    drawPanels();
                    drawMessages(this.graphics);
                    if (skillList.size() > 0) {
                        // Entries on this page: a full page, except the last page, which holds
                        // size % skillsPerPage when that is non-zero. Example: 7 skills show 5 on
                        // page 0 and 2 on page 1.
                        int shown;
                        if (skillPage == skillPageCount - 1) {
                            if (skillList.size() % skillsPerPage != 0) {
                                shown = skillList.size() % skillsPerPage;
                            } else {
                                shown = skillsPerPage;
                            }
                        } else {
                            shown = skillsPerPage;
                        }
                        for (int i = 0; i < shown; i++) {
                            int index = skillPage * skillsPerPage + i;
                            // The shown order runs from the newest skill backwards: entry 0 is the
                            // last element of skillList.
                            SkillDef skill = (SkillDef) skillList.elementAt(skillList.size() - 1 - index);
                            int col = i % cursorStep;
                            int row = i / cursorStep;
                            graphics.setColor(16777215);
                            // The selected entry gets the highlight pixels and a different text
                            // colour.
                            if (skillCursor == index) {
                                graphics.drawRGB(highlightPixels, 0, highlightWidth,
                                        menuX + skillIcon.getWidth() + 2 + col * 88, menuY + row * 19,
                                        highlightWidth, highlightHeight, true);
                                graphics.setColor(16763955);
                            }
                            skillIcon.setFrame(skill.icon);
                            skillIcon.setPosition(menuX + 2 + col * 88, menuY + 1 + row * 19);
                            skillIcon.paint(graphics);
                            // Skills costing more MP than the member has are drawn in a grey
                            // colour. Confirm refuses them in the same case.
                            if (party[activeIndex].data.getMp() < skill.mpCost) {
                                graphics.setColor(6710886);
                            }
                            graphics.drawString(skill.name,
                                    menuX + skillIcon.getWidth() + 3 + col * 88, menuY + row * 19, 20);
                            // The MP cost is placed after the name by name length times the
                            // character width, using minCharWidth when the font's width is not
                            // larger.
                            if (charWidth > minCharWidth) {
                                drawNumber(graphics, blueNumber, skill.mpCost,
                                        menuX + skillIcon.getWidth() + (skill.name.length() + 1) * charWidth
                                        + col * 88, menuY + 5 + row * 19, -1, 24, true);
                            } else {
                                drawNumber(graphics, blueNumber, skill.mpCost,
                                        menuX + skillIcon.getWidth() + (skill.name.length() + 1) * minCharWidth
                                        + col * 88, menuY + 5 + row * 19, -1, 24, true);
                            }
                        }
                        // An up arrow shows above the list when earlier pages exist, and a down
                        // arrow near the bottom when later ones do.
                        if (skillPage > 0) {
                            scrollArrow.setFrame(0);
                            scrollArrow.setPosition(menuX + 82, menuY - 3);
                            scrollArrow.paint(graphics);
                        }
                        if (skillPage < skillPageCount - 1) {
                            scrollArrow.setFrame(1);
                            scrollArrow.setPosition(menuX + 82, TitleCanvas.offsetY + 200 - scrollArrow.getHeight());
                            scrollArrow.paint(graphics);
                        }
                    }
                }
                // Refreshing the help text every frame keeps the description in step with the
                // cursor.
                updateHelpText();
                break;
            case 3:
                if (menuState != 1) {
                    drawPanels();
                    drawMessages(this.graphics);
                    if (itemList.size() > 0) {
                        int shown;
                        if (itemPage == itemPageCount - 1) {
                            if (itemList.size() % itemsPerPage != 0) {
                                shown = itemList.size() % itemsPerPage;
                            } else {
                                shown = itemsPerPage;
                            }
                        } else {
                            shown = itemsPerPage;
                        }
                        for (int i = 0; i < shown; i++) {
                            int index = itemPage * itemsPerPage + i;
                            int col = i % cursorStep;
                            int row = i / cursorStep;
                            graphics.setColor(16777215);
                            if (itemCursor == index) {
                                graphics.drawRGB(highlightPixels, 0, highlightWidth,
                                        menuX + itemIcon.getWidth() + 2 + col * 88, menuY + row * 19,
                                        highlightWidth, highlightHeight, true);
                                graphics.setColor(16763955);
                            }
                            ItemDef item;
                            // Items the active member may not use are greyed, matching the check
                            // that refuses them on confirm.
                            if ((item = (ItemDef) itemList.elementAt(index)).excludedActors != null) {
                                for (int k = 0; k < item.excludedActors.length; k++) {
                                    if (item.excludedActors[k] == party[activeIndex].data.id) {
                                        graphics.setColor(6710886);
                                        break;
                                    }
                                }
                            }
                            itemIcon.setFrame(item.icon);
                            itemIcon.setPosition(menuX + 2 + col * 88, menuY + 1 + row * 19);
                            itemIcon.paint(graphics);
                            graphics.drawString(item.name, menuX + itemIcon.getWidth() + 3 + col * 88,
                                    menuY + row * 19, 20);
                            // The stack count comes from the parallel counts list and is
                            // right-aligned after the name.
                            int count = ((Integer) itemCounts.elementAt(index)).intValue();
                            drawNumber(graphics, whiteNumber, count,
                                    menuX + itemIcon.getWidth() + (item.name.length() + 1) * charWidth + col * 88,
                                    menuY + 5 + row * 19, -1, 24, true);
                        }
                        if (itemPage > 0) {
                            scrollArrow.setFrame(0);
                            scrollArrow.setPosition(menuX + 82, menuY - 3);
                            scrollArrow.paint(graphics);
                        }
                        if (itemPage < itemPageCount - 1) {
                            scrollArrow.setFrame(1);
                            scrollArrow.setPosition(menuX + 82, TitleCanvas.offsetY + 200 - scrollArrow.getHeight());
                            scrollArrow.paint(graphics);
                        }
                    }
                }
                updateHelpText();
                break;
            default:
                break;
        }
        if (phase == PHASE_ANIM) {
            if (actingSide == 0) {
                // A party member acts
                if (effectFrames > 0) {
                    // Party action: build the figure list party first, then enemies, mark the
                    // actor and targets, and let the effect animation draw them.
                    Animation animation = Animation.load(effectId);
                    Level2[] figures = new Level2[partyCount + enemyCount];
                    for (int i = 0; i < partyCount; i++) {
                        figures[i] = party[i].figure;
                        figures[i].setCenter(party[i].getX() + figures[i].width / 2,
                                party[i].getY() + figures[i].height / 2);
                        // The actor is the party index in the queue row being played.
                        figures[i].acting = i == actionQueue[actionIndex][1];
                        figures[i].targeted = false;
                        figures[i].showHit = false;
                    }
                    switch (targetType) {
                        case 1:
                        case 3:
                        case 7:
                            for (int i = 0; i < partyCount; i++) {
                                if (i == activeActor.target) {
                                    figures[i].targeted = true;
                                    figures[i].showHit = true;
                                }
                            }
                            for (int i = 0; i < enemyCount; i++) {
                                figures[partyCount + i] = enemies[i].figure;
                                figures[partyCount + i].setCenter(enemies[i].getX() + figures[partyCount + i].width / 2,
                                        enemies[i].getY() + figures[partyCount + i].height / 2);
                                figures[partyCount + i].acting = false;
                                figures[partyCount + i].targeted = false;
                                figures[partyCount + i].showHit = false;
                            }
                            break;
                        case 2:
                        case 4:
                            for (int i = 0; i < partyCount; i++) {
                                if (!isDead(party[i])) {
                                    figures[i].targeted = true;
                                    figures[i].showHit = true;
                                }
                            }
                            for (int i = 0; i < enemyCount; i++) {
                                figures[partyCount + i] = enemies[i].figure;
                                figures[partyCount + i].setCenter(enemies[i].getX() + figures[partyCount + i].width / 2,
                                        enemies[i].getY() + figures[partyCount + i].height / 2);
                                figures[partyCount + i].acting = false;
                                figures[partyCount + i].targeted = false;
                                figures[partyCount + i].showHit = false;
                            }
                            break;
                        case 5:
                            for (int i = 0; i < enemyCount; i++) {
                                figures[partyCount + i] = enemies[i].figure;
                                figures[partyCount + i].setCenter(enemies[i].getX() + figures[partyCount + i].width / 2,
                                        enemies[i].getY() + figures[partyCount + i].height / 2);
                                figures[partyCount + i].acting = false;
                                if (i == activeActor.target) {
                                    figures[partyCount + i].targeted = true;
                                    if (hitFlags[0]) {
                                        figures[partyCount + i].showHit = true;
                                        // A hit enemy gets a hit figure loaded per action. With
                                        // simple effects its colour is turned off; otherwise a
                                        // skill with a hit colour tints it, while items leave it
                                        // untinted.
                                        Level2 hit = Level2.load(enemies[i].data.hitFigureId, "/file/newsprite/");
                                        if (AnimationData.simpleEffects) {
                                            hit.colorEnabled = false;
                                        } else if (pendingItem == null && pendingSkill.hasHitColor) {
                                            hit.setColor(pendingSkill.hitColor);
                                            hit.tinted = true;
                                            hit.blendMode = pendingSkill.hitBlend;
                                        }
                                        figures[partyCount + i].setHitEffect(hit);
                                    } else {
                                        figures[partyCount + i].showHit = false;
                                    }
                                } else {
                                    figures[partyCount + i].targeted = false;
                                    figures[partyCount + i].showHit = false;
                                }
                            }
                            break;
                        case 6:
                            for (int i = 0; i < enemyCount; i++) {
                                figures[partyCount + i] = enemies[i].figure;
                                figures[partyCount + i].setCenter(enemies[i].getX() + figures[partyCount + i].width / 2,
                                        enemies[i].getY() + figures[partyCount + i].height / 2);
                                figures[partyCount + i].acting = false;
                                if (!isDead(enemies[i])) {
                                    figures[partyCount + i].targeted = true;
                                    if (hitFlags[i]) {
                                        figures[partyCount + i].showHit = true;
                                        Level2 hit = Level2.load(enemies[i].data.hitFigureId, "/file/newsprite/");
                                        if (AnimationData.simpleEffects) {
                                            hit.colorEnabled = false;
                                        } else if (!AnimationData.simpleEffects && pendingItem == null
                                                && pendingSkill.hasHitColor) {
                                            hit.setColor(pendingSkill.hitColor);
                                            hit.tinted = true;
                                            hit.blendMode = pendingSkill.hitBlend;
                                        }
                                        figures[partyCount + i].setHitEffect(hit);
                                    } else {
                                        figures[partyCount + i].showHit = false;
                                    }
                                } else {
                                    figures[partyCount + i].targeted = false;
                                    figures[partyCount + i].showHit = false;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    animation.setSprites(figures);
                    // Undo any translation so the animation draws in screen coordinates.
                    graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
                    animation.render(canvas, graphics, this);
                    System.gc();
                }
            } else if (actingSide == 1 && effectFrames > 0) {
                // An enemy acts
                Animation animation = Animation.load(effectId);
                Level2[] figures = new Level2[enemyCount + partyCount];
                for (int i = 0; i < enemyCount; i++) {
                    figures[i] = enemies[i].figure;
                    figures[i].setCenter(enemies[i].getX() + figures[i].width / 2,
                            enemies[i].getY() + figures[i].height / 2);
                    figures[i].acting = i == actionQueue[actionIndex][1];
                    figures[i].targeted = false;
                    figures[i].showHit = false;
                }
                switch (targetType) {
                    case 1:
                        for (int i = 0; i < partyCount; i++) {
                            figures[enemyCount + i] = party[i].figure;
                            figures[enemyCount + i].setCenter(party[i].getX() + figures[enemyCount + i].width / 2,
                                    party[i].getY() + figures[enemyCount + i].height / 2);
                            figures[enemyCount + i].acting = false;
                            if (i == activeActor.target) {
                                figures[enemyCount + i].targeted = true;
                                if (hitFlags[0]) {
                                    figures[enemyCount + i].showHit = true;
                                    Level2 hit = Level2.load(party[i].data.hitFigureId, "/file/newsprite/");
                                    if (AnimationData.simpleEffects) {
                                        hit.colorEnabled = false;
                                    } else if (!AnimationData.simpleEffects && pendingSkill.hasHitColor) {
                                        hit.setColor(pendingSkill.hitColor);
                                        hit.tinted = true;
                                        hit.blendMode = pendingSkill.hitBlend;
                                    }
                                    figures[enemyCount + i].setHitEffect(hit);
                                } else {
                                    figures[enemyCount + i].showHit = false;
                                }
                            } else {
                                figures[enemyCount + i].targeted = false;
                                figures[enemyCount + i].showHit = false;
                            }
                        }
                        break;
                    case 2:
                        for (int i = 0; i < partyCount; i++) {
                            figures[enemyCount + i] = party[i].figure;
                            figures[enemyCount + i].setCenter(party[i].getX() + figures[enemyCount + i].width / 2,
                                    party[i].getY() + figures[enemyCount + i].height / 2);
                            figures[enemyCount + i].acting = false;
                            if (!isDead(party[i])) {
                                figures[enemyCount + i].targeted = true;
                                if (hitFlags[i]) {
                                    figures[enemyCount + i].showHit = true;
                                    Level2 hit = Level2.load(party[i].data.hitFigureId, "/file/newsprite/");
                                    if (AnimationData.simpleEffects) {
                                        hit.colorEnabled = false;
                                    } else if (!AnimationData.simpleEffects && pendingSkill.hasHitColor) {
                                        hit.setColor(pendingSkill.hitColor);
                                        hit.tinted = true;
                                        hit.blendMode = pendingSkill.hitBlend;
                                    }
                                    figures[enemyCount + i].setHitEffect(hit);
                                } else {
                                    figures[enemyCount + i].showHit = false;
                                }
                            } else {
                                figures[enemyCount + i].targeted = false;
                                figures[enemyCount + i].showHit = false;
                            }
                        }
                        break;
                    // Enemy actions aimed at enemies only mark them; no hit figure is loaded for
                    // them.
                    case 5:
                    case 8:
                        for (int i = 0; i < enemyCount; i++) {
                            if (i == activeActor.target) {
                                figures[i].targeted = true;
                                figures[i].showHit = true;
                            }
                        }
                        for (int i = 0; i < partyCount; i++) {
                            figures[enemyCount + i] = party[i].figure;
                            figures[enemyCount + i].setCenter(party[i].getX() + figures[enemyCount + i].width / 2,
                                    party[i].getY() + figures[enemyCount + i].height / 2);
                            figures[enemyCount + i].acting = false;
                            figures[enemyCount + i].targeted = false;
                            figures[enemyCount + i].showHit = false;
                        }
                        break;
                    case 6:
                        for (int i = 0; i < enemyCount; i++) {
                            if (!isDead(enemies[i])) {
                                figures[i].targeted = true;
                                figures[i].showHit = true;
                            }
                        }
                        for (int i = 0; i < partyCount; i++) {
                            figures[enemyCount + i] = party[i].figure;
                            figures[enemyCount + i].setCenter(party[i].getX() + figures[enemyCount + i].width / 2,
                                    party[i].getY() + figures[enemyCount + i].height / 2);
                            figures[enemyCount + i].acting = false;
                            figures[enemyCount + i].targeted = false;
                            figures[enemyCount + i].showHit = false;
                        }
                        break;
                    default:
                        break;
                }
                animation.setSprites(figures);
                graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
                animation.render(canvas, graphics, this);
                System.gc();
            }
            // Visible slots draw their digits from the highest place down, each shifted left by
            // its place times the glyph width and lifted by its bounce offset times 3 px. Missed
            // slots draw the miss icon, lifted by a single offset.
            if (numbersShowing) {
                for (int i = 0; i < numberCount; i++) {
                    if (numberVisible[i]) {
                        int[] pos = numberPos[i];
                        int[] digits = digitBuf[i];
                        Sprite font = null;
                        // Negative values use the green font and others the white one; a critical
                        // replaces both with the large font.
                        if (pos[0] >= 0) {
                            font = mediumWhiteNumber;
                        } else if (pos[0] < 0) {
                            font = mediumGreenNumber;
                        }
                        if (criticalFlag) {
                            font = largeWhiteNumber;
                        }
                        int[] offsets;
                        // bounceOffsets returns null beyond 4 digits or outside frames 1 to 14,
                        // and then nothing is drawn for that slot.
                        if ((offsets = bounceOffsets(pos[3], pos[4])) != null) {
                            for (int d = pos[3]; d >= 1; d--) {
                                int width = font.getWidth() * d;
                                drawNumber(graphics, font, digits[d], pos[1] - width, pos[2] - offsets[d - 1] * 3, 0,
                                        24, true);
                            }
                        }
                    } else {
                        int[] pos = numberPos[i];
                        int[] offsets;
                        if ((offsets = bounceOffsets(0, pos[4])) != null) {
                            missIcon.setPosition(pos[1] - missIcon.getWidth() / 2, pos[2] - offsets[0] * 3);
                            missIcon.paint(graphics);
                        }
                    }
                }
            }
            // Immune icons use each slot's position and countdown, which fight state 2 restarted
            // after the numbers finished.
            if (immuneShowing) {
                for (int i = 0; i < numberCount; i++) {
                    if (immuneFlags[i]) {
                        int[] pos = numberPos[i];
                        int[] offsets;
                        if ((offsets = bounceOffsets(0, pos[4])) != null) {
                            immuneIcon.setPosition(pos[1] - immuneIcon.getWidth() / 2, pos[2] - offsets[0] * 3);
                            immuneIcon.paint(graphics);
                        }
                    }
                }
            }
            // Fade out defeated enemies
            for (int i = 0; i < enemyCount; i++) {
                // Flagged enemies are kept visible while they fade; fight state 2 hides them when
                // fadeCountdown runs out.
                if (defeatFlags[i]) {
                    enemies[i].figure.visible = true;
                    if (AnimationData.simpleEffects) {
                        enemies[i].figure.colorEnabled = false;
                    } else {
                        enemies[i].figure.tinted = true;
                        // The top byte of the figure colour drops by 50 per rendered frame, for
                        // example 255, 205, 155, 105, 55. With simple effects the colour is
                        // switched off instead.
                        int alpha = enemies[i].figure.color >>> 24;
                        int color = 0xffffff | ((alpha - 50) << 24);
                        enemies[i].figure.setColor(color);
                    }
                }
            }
        }
    }

    public final void paintStatus(Graphics graphics) {
        // Redraws text, portraits (lighting the acting party member when the party acts) and state
        // icons, without the figures or menus.
        drawMessages(graphics);
        if (actingSide == 0) {
            paintPortraits(graphics, actingMember);
        } else {
            paintPortraits(graphics, -1);
        }
        drawStateIcons();
    }

    private void drawCursor(Level2 figure, boolean selected, int offsetX, int offsetY) {
        // Frame 1 marks the actor during target choice, and frame 0 is used for other cursors. The
        // cursor is centred over the figure, moved by offsetX, and placed 5 px above its top.
        this.cursorSprite.setFrame(selected ? 1 : 0);
        int x = figure.x + (figure.width - this.cursorSprite.getWidth()) / 2 + offsetX;
        this.cursorSprite.setPosition(x, figure.y - 5);
        this.cursorSprite.paint(graphics);
    }

    public final void paintBackground(Graphics graphics) {
        battleBg.paint(graphics);
        topBar.paint(graphics);
    }

    private void drawMessages(Graphics graphics) {
        if (phase == PHASE_INPUT) {
            graphics.setColor(16777215);
            switch (menuState) {
                case 2:
                case 3:
                    // Help text longer than a line scrolls left 1 px per frame. Once it has fully
                    // passed the left side, it restarts at scrollWrapX.
                    if (helpText.length() > charsPerLine) {
                        // Scroll long descriptions through the panel
                        scrollX--;
                        if (scrollX < -helpText.length() * charWidth) {
                            scrollX = scrollWrapX;
                        }
                        // scrollStart counts the characters that have moved left of the panel edge
                        // rects[4]. For example, with rects[4] at 10, scrollX at -26 and a 12 px
                        // character, it is 36 / 12 = 3.
                        if (scrollStart < helpText.length()) {
                            if (scrollX - rects[4] >= 0) {
                                scrollStart = 0;
                            } else {
                                scrollStart = -(scrollX - rects[4]) / charWidth;
                            }
                        }
                        // The drawn characters are those between scrollX and the wrap point,
                        // capped at one line and at the end of the text.
                        scrollCharCount = (scrollWrapX - scrollX) / charWidth;
                        if (scrollCharCount > charsPerLine) {
                            scrollCharCount = charsPerLine;
                        }
                        if (scrollStart + scrollCharCount >= helpText.length()) {
                            scrollCharCount = helpText.length() - scrollStart;
                        }
                        if (scrollStart >= helpText.length()) {
                            scrollStart = 0;
                            scrollCharCount = 0;
                        }
                        // Starting at scrollX + scrollStart * charWidth keeps the visible
                        // characters where the whole string would place them, plus a 20 px margin.
                        graphics.drawSubstring(helpText, scrollStart, scrollCharCount,
                                scrollX + scrollStart * charWidth + 20, textPos[9], 20);
                        break;
                    }
                    // Anchor 17 centres the string horizontally, so adding half its width puts its
                    // left edge at textPos[8].
                    graphics.drawString(helpText, textPos[8] + helpText.length() * charWidth / 2, textPos[9], 17);
                    break;
                default:
                    break;
            }
            graphics.drawString(message, textPos[2], textPos[3], 17);
            return;
        }
        // While an action plays, the message shows only in fight state 2, coloured by action type.
        // Escape and flee messages show in state 5 for 500 ms.
        if (phase == PHASE_ANIM) {
            if (fightState == 2) {
                if (activeActor.actionType == 0) {
                    graphics.setColor(16764057);
                    graphics.drawString(message, textPos[2], textPos[3], 17);
                    return;
                }
                if (activeActor.actionType == 1) {
                    graphics.setColor(16776960);
                    graphics.drawString(message, textPos[2], textPos[3], 17);
                    return;
                }
                if (activeActor.actionType == 2) {
                    graphics.setColor(16776960);
                    graphics.drawString(message, textPos[2], textPos[3], 17);
                    return;
                }
            } else if (fightState == 5 && nowTime - turnStartTime < 500L) {
                graphics.setColor(16777215);
                graphics.drawString(message, textPos[2], textPos[3], 17);
                return;
            }
        } else if (phase == PHASE_VICTORY || phase == PHASE_GAME_OVER) {
            // Victory and game over show one message at a time, the one at messageIndex.
            graphics.setColor(16777215);
            if (messages.size() > 0 && messageIndex < messages.size()) {
                graphics.drawString((String) messages.elementAt(messageIndex), textPos[2], textPos[3], 17);
            }
        }
    }

    public final void paintParty() {
        // Only movable members animate; immobile ones keep their frame but are still drawn.
        for (int i = 0; i < partyCount; i++) {
            if (isActive(party[i])) {
                party[i].figure.update();
            }
            party[i].figure.paint(graphics);
        }
    }

    public final void paintEnemies() {
        for (int i = 0; i < enemyCount; i++) {
            // Enemies are drawn first and then advanced, so the new frame shows on the next pass.
            enemies[i].figure.paint(graphics);
            enemies[i].figure.update();
        }
    }

    private void drawStateIcons() {
        // Member 0's state icons run leftwards from one anchor. Every other member's icons run
        // rightwards from a second anchor, one icon width apart.
        for (int i = 0; i < partyCount; i++) {
            Vector states;
            if ((states = party[i].states) != null) {
                for (int j = 0; j < states.size(); j++) {
                    EffectUtil state;
                    if ((state = (EffectUtil) states.elementAt(j)) != null && state.iconFrame >= 0) {
                        stateIcon.setFrame(state.iconFrame);
                        if (i == 0) {
                            stateIcon.setPosition(battleBg.getX() + stateIconPos[0] - stateIcon.getWidth() * j,
                                    battleBg.getY() + stateIconPos[1]);
                        } else {
                            stateIcon.setPosition(battleBg.getX() + stateIconPos[2] + stateIcon.getWidth() * j,
                                    battleBg.getY() + stateIconPos[3]);
                        }
                        stateIcon.paint(graphics);
                    }
                }
            }
        }
        // Enemies cycle through their states one icon at a time
        for (int i = 0; i < enemyCount; i++) {
            Vector states;
            EffectUtil state;
            if (!isDead(enemies[i]) && enemies[i].figure.visible && (states = enemies[i].states) != null
                    && states.size() > 0
                    && (state = (EffectUtil) states.elementAt(animFrame % states.size())) != null
                    && state.iconFrame >= 0) {
                stateIcon.setFrame(state.iconFrame);
                // The icon bobs slightly as frameTimer counts down, since (height / 2 +
                // frameTimer) / 4 changes with it.
                stateIcon.setPosition(enemies[i].getX(), enemies[i].getY() + (enemies[i].getHeight() / 2 + frameTimer) / 4);
                stateIcon.paint(graphics);
            }
        }
    }

    final void drawMenu() {
        // In the action menu, the icon frame equals menuIndex and the selector uses frame 0. In
        // the other states the icon shows frame 1 for skills, 2 for items and 0 for an attack
        // target, judged from menuState or, during target choice, prevMenuState; the selector then
        // uses frame 1.
        if (phase == PHASE_INPUT) {
            if (menuState != 0) {
                if (menuState != 2 && (menuState != 1 || prevMenuState != 2)) {
                    if (menuState != 3 && (menuState != 1 || prevMenuState != 3)) {
                        if (menuState == 1) {
                            menuIcon.setFrame(0);
                        }
                    } else {
                        menuIcon.setFrame(2);
                    }
                } else {
                    menuIcon.setFrame(1);
                }
                menuIcon.paint(graphics);
                menuSelect.setFrame(1);
                // Selector positions are x, y pairs per menu entry, hence the index shifted left
                // by one.
                menuSelect.setPosition(battleBg.getX() + menuSelectPos[menuIndex << 1],
                        battleBg.getY() + menuSelectPos[(menuIndex << 1) + 1]);
                menuSelect.paint(graphics);
                return;
            }
            menuIcon.setFrame(menuIndex);
            menuIcon.paint(graphics);
            menuSelect.setFrame(0);
            menuSelect.setPosition(battleBg.getX() + menuSelectPos[menuIndex << 1],
                    battleBg.getY() + menuSelectPos[(menuIndex << 1) + 1]);
            menuSelect.paint(graphics);
        }
    }

    public final void paintPortraits(Graphics graphics, int current) {
        // Also updates each member every frame. Layout arrays hold two values per member for
        // portraits and four for gauges: HP x, y, then MP x, y.
        for (int i = 0; i < partyCount; i++) {
            party[i].update();
            if (i != current) {
                party[i].portrait.setFrame(1);
            } else {
                party[current].portrait.setFrame(0);
            }
            party[i].portrait.setPosition(battleBg.getX() + portraitPos[i << 1],
                    battleBg.getY() + portraitPos[(i << 1) + 1]);
            party[i].portrait.paint(graphics);
            // gaugeFrame is moved before each bar, because drawBar places its cells relative to
            // the frame's current position.
            gaugeFrame.setPosition(battleBg.getX() + gaugePos[i << 2], battleBg.getY() + gaugePos[(i << 2) + 1]);
            gaugeFrame.paint(graphics);
            // Member 0's bars fill from the right, the others' from the left.
            if (i == 0) {
                drawHp(graphics, i, false);
            } else {
                drawHp(graphics, i, true);
            }
            gaugeFrame.setPosition(battleBg.getX() + gaugePos[(i << 2) + 2],
                    battleBg.getY() + gaugePos[(i << 2) + 3]);
            gaugeFrame.paint(graphics);
            if (i == 0) {
                drawMp(graphics, i, false);
            } else {
                drawMp(graphics, i, true);
            }
        }
    }

    private void drawHp(Graphics graphics, int i, boolean fromLeft) {
        // Outside fight states 1 and 2 the live HP is drawn; during them, the snapshot taken
        // before the action.
        if (fightState != 1 && fightState != 2) {
            drawNumber(graphics, whiteNumber, party[i].data.getHp(), battleBg.getX() + gaugeNumberPos[i << 2],
                    battleBg.getY() + gaugeNumberPos[(i << 2) + 1], 0, 20, true);
            drawBar(graphics, hpBar, party[i].data.getHp(), party[i].getMaxHp(), gaugeFrame, fromLeft);
            return;
        }
        // While an action plays, show the HP from before it
        drawNumber(graphics, whiteNumber, shownHp[i], battleBg.getX() + gaugeNumberPos[i << 2],
                battleBg.getY() + gaugeNumberPos[(i << 2) + 1], 0, 20, true);
        drawBar(graphics, hpBar, shownHp[i], party[i].getMaxHp(), gaugeFrame, fromLeft);
    }

    private void drawMp(Graphics graphics, int i, boolean fromLeft) {
        drawNumber(graphics, whiteNumber, party[i].data.getMp(), battleBg.getX() + gaugeNumberPos[(i << 2) + 2],
                battleBg.getY() + gaugeNumberPos[(i << 2) + 3], 0, 20, true);
        drawBar(graphics, mpBar, party[i].data.getMp(), party[i].getMaxMp(), gaugeFrame, fromLeft);
    }

    private static void drawPanels() {
        // Two tiled frames, one from rects[0..3] and one from rects[4..7].
        TextWindow.drawTiledFrame(rects[0], rects[1], rects[2], rects[3], Game.instance.frameLayer);
        TextWindow.drawTiledFrame(rects[4], rects[5], rects[6], rects[7], Game.instance.frameLayer);
    }

    private static boolean isDead(Combatant combatant) {
        // Status 2 is the fallen state that the battle logic checks.
        if (combatant.getStatus() == 2) {
            return true;
        }
        return false;
    }

    private static boolean isActive(Combatant combatant) {
        // A null combatant counts as unable to act.
        if (combatant == null) {
            return false;
        }
        if (!combatant.isMovable()) {
            return false;
        }
        return true;
    }

    // ── Battle logic ──────────────────────────────────────────────────

    final void update() {
        switch (phase) {
            case PHASE_INPUT:
                // The input phase only animates here; keys are handled in run.
                tickAnimation();
                return;
            case PHASE_ANIM:
                tickAnimation();
                // Fight sub-states: 0 picks the actor, 1 pays costs and computes results, 2 plays
                // the effect, numbers and fades and ends the turn, 3 advances the queue, 4 runs
                // events, 5 holds the escape or flee message.
                switch (fightState) {
                    case 0:
                        // Pick the next actor from the action queue
                        if (actionQueue[actionIndex][0] == 0) {
                            actingMember = actionQueue[actionIndex][1];
                            activeActor = party[actionQueue[actionIndex][1]];
                            actingSide = 0;
                        } else if (actionQueue[actionIndex][0] == 1) {
                            activeActor = enemies[actionQueue[actionIndex][1]];
                            actingSide = 1;
                        }
                        // A movable actor is checked for state 1 again, so a state gained earlier
                        // this round stops it. An immobile actor stays so until the next phase
                        // change.
                        if (activeActor.isMovable()) {
                            activeActor.setMovable(!EffectUtil.hasState(activeActor.states, 1));
                        }
                        // Fallen or hidden actors skip straight to state 3, with no end-of-turn
                        // pass.
                        if (isDead(activeActor) || !activeActor.figure.visible) {
                            activeActor.turnDone = false;
                            fightState = 3;
                            return;
                        }
                        // Immobile actors and the side named by skipSide go to state 2 with no new
                        // effect, which still runs their end-of-turn state damage.
                        if (!isActive(activeActor) || (actingSide == 0 ? skipSide == 2 : skipSide == 1)) {
                            activeActor.turnDone = false;
                            fightState = 2;
                            return;
                        }
                        // turnDone false lets state 2 run this actor's end-of-turn effects exactly
                        // once.
                        activeActor.turnDone = false;
                        fightState = 1;
                        // Attacks and skills load the skill definition; its target kind and effect
                        // drive the rest of the action.
                        if (activeActor.actionType == 1 || activeActor.actionType == 0) {
                            pendingSkill = new SkillDef(activeActor.actionId);
                            targetType = pendingSkill.targetType;
                            effectId = pendingSkill.effectId;
                            // A single target that has fallen, or for enemies has vanished, moves
                            // to the next index, wrapping around.
                            switch (targetType) {
                                case 1:
                                    while (isDead(party[activeActor.target])) {
                                        activeActor.target = (activeActor.target + 1) % partyCount;
                                    }
                                    break;
                                case 5:
                                    while (isDead(enemies[activeActor.target])
                                            || !enemies[activeActor.target].figure.visible) {
                                        activeActor.target = (activeActor.target + 1) % enemyCount;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        if (activeActor.actionType == 2) {
                            pendingItem = RPGMIDlet.app.gameState.getItem(activeActor.actionId);
                            targetType = pendingItem.targetType;
                            // Items play the actor's own attack effect.
                            effectId = activeActor.data.attackEffectId;
                            switch (targetType) {
                                case 1:
                                    while (isDead(party[activeActor.target])) {
                                        activeActor.target = (activeActor.target + 1) % partyCount;
                                    }
                                    break;
                                case 5:
                                    while (isDead(enemies[activeActor.target])
                                            || !enemies[activeActor.target].figure.visible) {
                                        activeActor.target = (activeActor.target + 1) % enemyCount;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        if (activeActor.actionType == 3) {
                            // A party member with action 3 passes here, since the escape result
                            // was already shown. An enemy rolls to flee, and success starts its
                            // fade.
                            if (actingSide == 0) {
                                fightState = 2;
                                return;
                            }
                            if (actingSide == 1) {
                                // Enemy tries to flee
                                turnStartTime = System.currentTimeMillis();
                                enemyFled = BattleRules.tryEscape(party, enemies);
                                fightState = 5;
                                if (enemyFled) {
                                    message = new StringBuffer().append(activeActor.data.name)
                                            .append(GameText.escapeSucceededMessage()).toString();
                                    fadeCountdown = 5;
                                    defeatFlags[actionQueue[actionIndex][1]] = true;
                                    fadePending = true;
                                    return;
                                }
                                message = new StringBuffer().append(activeActor.data.name)
                                        .append(GameText.escapeFailedMessage()).toString();
                            }
                            return;
                        }
                        // Type 5 marks a member that chose nothing this round.
                        if (activeActor.actionType == 5) {
                            fightState = 2;
                        }
                        return;
                    case 1:
                        // Pay the cost and start the effect
                        if (activeActor.actionType == 1) {
                            // MP is paid when the skill plays, floored at 0. Plain attacks pay
                            // nothing here.
                            int mp = activeActor.data.getMp() - pendingSkill.mpCost;
                            activeActor.data.setMp(mp < 0 ? 0 : mp);
                            if (actionQueue[actionIndex][0] == 0) {
                                activeActor.setStatus((byte) 3);
                                listPanel = 0;
                            }
                        } else if (activeActor.actionType == 2) {
                            inventory.removeItem(pendingItem.id, 1);
                        }
                        try {
                            effectFrames = 1;
                        } catch (Exception ex) {
                            System.err.println("load effect err!!");
                            ex.printStackTrace();
                        }
                        // Snapshot HP so the gauges hold their value until the action has
                        // finished.
                        for (int i = 0; i < partyCount; i++) {
                            shownHp[i] = party[i].data.getHp();
                        }
                        // Outcomes are computed now and applied later, after the numbers have
                        // shown.
                        prepareResults();
                        numbersShowing = false;
                        break;
                    case 2:
                        // The fade countdown runs once per update. At zero, flagged enemies are
                        // hidden and every flag is cleared.
                        if (fadePending && --fadeCountdown == 0) {
                            for (int i = 0; i < defeatFlags.length; i++) {
                                if (defeatFlags[i]) {
                                    enemies[i].figure.visible = false;
                                }
                                defeatFlags[i] = false;
                            }
                            fadePending = false;
                        }
                        // The immune display reuses the slot countdowns; when they have all run
                        // out, the icons stop.
                        if (immuneShowing) {
                            boolean done = true;
                            for (int i = 0; i < numberCount; i++) {
                                if (--numberPos[i][4] > 0) {
                                    done = false;
                                }
                            }
                            if (done) {
                                numberCount = 0;
                                listPanel = 0;
                                immuneShowing = false;
                            }
                        }
                        // The number display counts slots down together from 14. A slot reaching
                        // zero is set back to 14, which gives the immune display a fresh
                        // countdown.
                        if (numbersShowing) {
                            boolean done = true;
                            for (int i = 0; i < numberCount; i++) {
                                if (--numberPos[i][4] > 0) {
                                    done = false;
                                } else {
                                    numberPos[i][4] = 14;
                                }
                            }
                            // Once the numbers have shown, results are applied. On the end-of-turn
                            // pass (turnDone set), only the actor is refreshed and, if it is an
                            // enemy, checked for defeat.
                            if (done) {
                                numberCount = 0;
                                if (!activeActor.turnDone) {
                                    applyResults();
                                } else {
                                    activeActor.refresh();
                                    if (activeActor.getSide() == 1 && isDead(activeActor)) {
                                        fadeCountdown = 5;
                                        defeatFlags[actionQueue[actionIndex][1]] = true;
                                        fadePending = true;
                                    }
                                }
                                numbersShowing = false;
                                immuneShowing = true;
                            }
                        }
                        // The effect ends when the countdown reaches zero. A skill with power 0,
                        // or an item restoring no HP and no MP, shows no numbers.
                        if (--effectFrames == 0) {
                            numbersShowing = true;
                            if (activeActor.actionType == 2) {
                                if (pendingItem.hpAmount == 0 && pendingItem.mpAmount == 0) {
                                    numberCount = 0;
                                }
                            } else if (pendingSkill.power == 0) {
                                numberCount = 0;
                            }
                            activeActor.refresh();
                            System.gc();
                        }
                        // The turn ends only after the effect, numbers, fades and icons have
                        // finished. Checks run in this order: interruption, victory, defeat, then
                        // one end-of-turn pass.
                        if (effectFrames < 0 && !numbersShowing && !fadePending && !immuneShowing) {
                            for (int i = 0; i < partyCount; i++) {
                                shownHp[i] = party[i].data.getHp();
                            }
                            if (interrupted) {
                                fightState = 3;
                                return;
                            }
                            if (allEnemiesGone()) {
                                setPhase(PHASE_VICTORY);
                                return;
                            }
                            if (allPartyDead()) {
                                setPhase(PHASE_GAME_OVER);
                                return;
                            }
                            if (!activeActor.turnDone) {
                                // End of the actor's turn: apply state effects once
                                activeActor.turnDone = true;
                                Combatant actor = activeActor;
                                int damage;
                                // End-of-turn state damage reuses slot 0 to show its number at the
                                // actor. With no damage the actor is refreshed at once; otherwise
                                // it is refreshed after the number shows.
                                if ((damage = EffectUtil.applyTurnDamage(actor)) != 0) {
                                    numbersShowing = true;
                                    numberCount = 1;
                                    hitFlags[0] = true;
                                    numberVisible[0] = true;
                                    criticalFlag = false;
                                    setNumber(0, damage, actor.figure, actor.getSide());
                                }
                                // States tick once per actor turn, with the round count passed
                                // along.
                                EffectUtil.tickStates(actor.states, rounds);
                                if (damage == 0) {
                                    actor.refresh();
                                }
                                return;
                            }
                            fightState = 3;
                            return;
                        }
                        return;
                    case 3:
                        // Round end: rounds grows, and the next round asks for commands unless
                        // auto battle or an interruption is active.
                        if (++actionIndex == actionCount) {
                            rounds++;
                            if (!autoBattle && !interrupted) {
                                setPhase(PHASE_INPUT);
                                skipSide = 0;
                                return;
                            }
                            setPhase(PHASE_ANIM);
                            return;
                        }
                        // Before each following action, events get a chance in state 4.
                        fightState = 4;
                        return;
                    case 4:
                        // Run triggered battle events
                        if (eventsPending) {
                            // Events whose trigger holds run their pending commands in order. Each
                            // command that runs is marked done, and an event is deactivated once
                            // none of its commands is pending.
                            for (int i = 0; i < events.size(); i++) {
                                BattleEvent event;
                                if ((event = (BattleEvent) events.elementAt(i)).isTriggered()) {
                                    boolean pending = false;
                                    for (int j = 0; j < event.commands.size(); j++) {
                                        BattleCommand command = (BattleCommand) event.commands.elementAt(j);
                                        // An unknown command type breaks out of the label and
                                        // skips setPending(false), so it stays pending and keeps
                                        // its event active.
                                        run: if (command.isPending()) {
                                            switch (command.type) {
                                                case 0:
                                                    // Ends the battle as survived.
                                                    command.scene.partySurvived = true;
                                                    command.scene.endBattle();
                                                    break;
                                                case 1:
                                                    command.changeSwitch();
                                                    break;
                                                case 2:
                                                    command.changeVariable();
                                                    break;
                                                case 3:
                                                    command.changeGold();
                                                    break;
                                                case 4: {
                                                    // Change a stat of an actor
                                                    Vector actors = RPGMIDlet.app.objectList.entries;
                                                    ItemData actor = null;
                                                    for (int k = 0; k < actors.size(); k++) {
                                                        if (((ItemData) actors.elementAt(k)).id == command.actorId) {
                                                            actor = (ItemData) actors.elementAt(k);
                                                            break;
                                                        }
                                                    }
                                                    if (actor != null) {
                                                        int amount = command.increase ? command.amount
                                                                : -1 * command.amount;
                                                        switch (command.stat) {
                                                            case 0:
                                                                actor.setMaxHp(Math.min(
                                                                        Math.max(amount + actor.getMaxHp(), 1), 9999));
                                                                break;
                                                            case 1:
                                                                amount += actor.getMaxMp();
                                                                actor.setMaxMp(Math.min(Math.max(amount, 1), 9999));
                                                                break;
                                                            case 2:
                                                                amount += actor.getStrength();
                                                                actor.setStrength(Math.min(Math.max(amount, 1), 255));
                                                                break;
                                                            case 3:
                                                                amount += actor.getDefense();
                                                                actor.setDefense(Math.min(Math.max(amount, 1), 255));
                                                                break;
                                                            case 4:
                                                                amount += actor.getIntelligence();
                                                                actor.setIntelligence(Math.min(Math.max(amount, 1), 255));
                                                                break;
                                                            case 5:
                                                                actor.setAgility(Math.min(
                                                                        Math.max(amount + actor.getAgility(), 1), 255));
                                                                break;
                                                            case 6:
                                                                actor.setHitRate(Math.min(
                                                                        Math.max(amount + actor.getHitRate(), 1), 255));
                                                                break;
                                                            case 7:
                                                                actor.setEvasion(Math.min(
                                                                        Math.max(amount + actor.getEvasion(), 1), 255));
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 5: {
                                                    // Add or remove a state on party members
                                                    Combatant[] members = command.scene.party;
                                                    // Party state change: an increase passes the state
                                                    // id as the fourth argument, a decrease as the
                                                    // second, each paired with the value 100.
                                                    if (command.all) {
                                                        for (int k = 0; k < members.length; k++) {
                                                            EffectUtil.changeStates(members[k],
                                                                    !command.increase ? new int[]{command.stateId} : null,
                                                                    new byte[]{100},
                                                                    command.increase ? new int[]{command.stateId} : null,
                                                                    new byte[]{100});
                                                        }
                                                    } else {
                                                        for (int k = 0; k < members.length; k++) {
                                                            if (members[k].data.id == command.actorId) {
                                                                EffectUtil.changeStates(members[k],
                                                                        !command.increase ? new int[]{command.stateId}
                                                                        : null,
                                                                        new byte[]{100},
                                                                        command.increase ? new int[]{command.stateId}
                                                                        : null,
                                                                        new byte[]{100});
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 6:
                                                    command.changeItems();
                                                    break;
                                                case 7:
                                                    command.changeHp();
                                                    break;
                                                case 8:
                                                    command.changeMp();
                                                    break;
                                                case 9: {
                                                    // Unequip an actor and return the gear to the inventory
                                                    Combatant[] members = command.scene.party;
                                                    ItemData actor = null;
                                                    // Unequip: the last matching member is used. A
                                                    // non-zero slot 0 goes back to the inventory before
                                                    // the slot is cleared.
                                                    for (int k = 0; k < members.length; k++) {
                                                        if (members[k].data.id == command.actorId) {
                                                            actor = members[k].data;
                                                        }
                                                    }
                                                    if (actor != null) {
                                                        int[] equipment;
                                                        if ((equipment = actor.getEquipment())[0] != 0) {
                                                            command.scene.inventory.addItem(equipment[0], 1);
                                                        }
                                                        actor.setEquipment(0, 0);
                                                    }
                                                    break;
                                                }
                                                case 10:
                                                    command.showMessage();
                                                    break;
                                                case 11:
                                                    command.playSound();
                                                    break;
                                                case 12: {
                                                    // Learn or forget a skill
                                                    ItemData actor;
                                                    // Skill ids are compared as strings. A known skill
                                                    // is not added twice, and removal drops the first
                                                    // copy only.
                                                    if ((actor = RPGMIDlet.app.objectList.find(command.actorId)) != null) {
                                                        Vector skills = actor.getSkills();
                                                        if (command.increase) {
                                                            boolean known = false;
                                                            for (int k = 0; k < skills.size(); k++) {
                                                                if (((String) skills.elementAt(k)).equals(command.skillId)) {
                                                                    known = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (!known) {
                                                                actor.getSkills().addElement(command.skillId);
                                                            }
                                                        } else {
                                                            for (int k = 0; k < skills.size(); k++) {
                                                                if (((String) skills.elementAt(k)).equals(command.skillId)) {
                                                                    skills.removeElementAt(k);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 13: {
                                                    // Change a stat of an enemy
                                                    ItemData enemy;
                                                    // Enemy stat change uses the same clamps, except max
                                                    // HP up to 99999 and attack and guard power up to
                                                    // 9999.
                                                    if ((enemy = command.scene.enemies[command.enemyIndex].data) != null) {
                                                        int amount = command.increase ? command.amount
                                                                : -1 * command.amount;
                                                        switch (command.stat) {
                                                            case 0:
                                                                enemy.setMaxHp(Math.min(
                                                                        Math.max(amount + enemy.getMaxHp(), 1), 99999));
                                                                break;
                                                            case 1:
                                                                amount += enemy.getMaxMp();
                                                                enemy.setMaxMp(Math.min(Math.max(amount, 1), 9999));
                                                                break;
                                                            case 2:
                                                                amount += enemy.getStrength();
                                                                enemy.setStrength(Math.min(Math.max(amount, 1), 255));
                                                                break;
                                                            case 3:
                                                                amount += enemy.getDefense();
                                                                enemy.setDefense(Math.min(Math.max(amount, 1), 255));
                                                                break;
                                                            case 4:
                                                                amount += enemy.getIntelligence();
                                                                enemy.setIntelligence(Math.min(Math.max(amount, 1), 255));
                                                                break;
                                                            case 5:
                                                                enemy.setAgility(Math.min(
                                                                        Math.max(amount + enemy.getAgility(), 1), 255));
                                                                break;
                                                            case 6:
                                                                enemy.setHitRate(Math.min(
                                                                        Math.max(amount + enemy.getHitRate(), 1), 255));
                                                                break;
                                                            case 7:
                                                                enemy.setEvasion(Math.min(
                                                                        Math.max(amount + enemy.getEvasion(), 1), 255));
                                                                break;
                                                            case 8:
                                                                enemy.setAttackPower(Math.min(
                                                                        Math.max(amount + enemy.getAttackPower(), 1), 9999));
                                                                break;
                                                            case 9:
                                                                enemy.setGuardPower(Math.min(
                                                                        Math.max(amount + enemy.getGuardPower(), 1), 9999));
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 15:
                                                    command.changeEnemyHp();
                                                    break;
                                                case 16: {
                                                    // Add or remove a state on enemies
                                                    Combatant[] foes = command.scene.enemies;
                                                    if (command.all) {
                                                        for (int k = 0; k < foes.length; k++) {
                                                            EffectUtil.changeStates(foes[k],
                                                                    !command.increase ? new int[]{command.stateId} : null,
                                                                    new byte[]{100},
                                                                    command.increase ? new int[]{command.stateId} : null,
                                                                    new byte[]{100});
                                                        }
                                                    } else {
                                                        for (int k = 0; k < foes.length; k++) {
                                                            if (k == command.enemyIndex) {
                                                                EffectUtil.changeStates(foes[k],
                                                                        !command.increase ? new int[]{command.stateId}
                                                                        : null,
                                                                        new byte[]{100},
                                                                        command.increase ? new int[]{command.stateId}
                                                                        : null,
                                                                        new byte[]{100});
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 17: {
                                                    // Fully recover party members
                                                    Combatant[] members = command.scene.party;
                                                    // Full recovery clears states and restores HP and MP
                                                    // to their maxima.
                                                    if (command.all) {
                                                        for (int k = 0; k < members.length; k++) {
                                                            members[k].states.removeAllElements();
                                                            members[k].data.setHp(members[k].getMaxHp());
                                                            members[k].data.setMp(members[k].getMaxMp());
                                                            members[k].refresh();
                                                        }
                                                    } else {
                                                        for (int k = 0; k < members.length; k++) {
                                                            if (members[k].data.id == command.actorId) {
                                                                members[k].states.removeAllElements();
                                                                members[k].data.setHp(members[k].getMaxHp());
                                                                members[k].data.setMp(members[k].getMaxMp());
                                                                members[k].refresh();
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 18: {
                                                    // Fully recover and show enemies
                                                    Combatant[] foes = command.scene.enemies;
                                                    // Enemy recovery also makes the figure visible
                                                    // again, so a defeated or fled enemy comes back into
                                                    // the fight.
                                                    if (command.all) {
                                                        for (int k = 0; k < foes.length; k++) {
                                                            foes[k].states.removeAllElements();
                                                            foes[k].data.setHp(foes[k].getMaxHp());
                                                            foes[k].data.setMp(foes[k].getMaxMp());
                                                            foes[k].figure.visible = true;
                                                            foes[k].refresh();
                                                        }
                                                    } else {
                                                        for (int k = 0; k < foes.length; k++) {
                                                            if (k == command.enemyIndex) {
                                                                foes[k].states.removeAllElements();
                                                                foes[k].data.setHp(foes[k].getMaxHp());
                                                                foes[k].data.setMp(foes[k].getMaxMp());
                                                                foes[k].figure.visible = true;
                                                                foes[k].refresh();
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 19: {
                                                    // Replace a party member with another actor
                                                    int slot = 0;
                                                    boolean found = false;
                                                    for (int k = 0; k < command.scene.party.length; k++) {
                                                        if (command.scene.party[k].data.id == command.actorId) {
                                                            slot = k;
                                                            found = true;
                                                            break;
                                                        }
                                                    }
                                                    if (found) {
                                                        command.scene.party[slot].data = null;
                                                        command.scene.party[slot].figure = null;
                                                        command.scene.party[slot].data = RPGMIDlet.app.objectList
                                                                .find(command.newActorId);
                                                        command.scene.party[slot].actionType = 5;
                                                        command.scene.party[slot].refresh();
                                                    }
                                                    break;
                                                }
                                                case 20:
                                                    command.showAnimation();
                                                    break;
                                                case 21:
                                                    command.changeMusic();
                                                    break;
                                                case 22:
                                                    command.waitFrames();
                                                    break;
                                                case 23:
                                                    // Commands 23 and 24 switch the interruption mode on
                                                    // and off.
                                                    command.scene.interrupted = true;
                                                    break;
                                                case 24:
                                                    command.scene.interrupted = false;
                                                    break;
                                                default:
                                                    break run;
                                            }
                                            command.setPending(false);
                                        }
                                        pending |= command.isPending();
                                    }
                                    if (!pending) {
                                        event.active = false;
                                    }
                                }
                            }
                            // Recompute whether any event still has pending work.
                            eventsPending = BattleEvent.hasPending(events);
                            listPanel = 0;
                        }
                        fightState = 0;
                        // On the battle's first pass (rounds 0), the queue jumps to its end, so
                        // state 3 closes round 0 and input begins. That pass only runs events.
                        if (rounds == 0) {
                            actionIndex = actionCount - 1;
                            fightState = 3;
                            return;
                        }
                        return;
                    case 5:
                        // Escape result is shown for half a second
                        nowTime = System.currentTimeMillis();
                        // Waits 500 ms. A successful escape sets fallen members to 1 HP and ends
                        // the battle; a failed one resumes the round at state 4. For an enemy flee
                        // the figure is hidden, and the turn finishes through state 2.
                        if (nowTime - turnStartTime > 500L) {
                            if (escapeAttempt) {
                                if (escaped) {
                                    for (int i = 0; i < partyCount; i++) {
                                        if (isDead(party[i])) {
                                            party[i].data.setHp(1);
                                        }
                                    }
                                    endBattle();
                                    System.gc();
                                    return;
                                }
                                fightState = 4;
                                escapeAttempt = false;
                                return;
                            }
                            if (enemyFled) {
                                activeActor.figure.visible = false;
                            }
                            break;
                        }
                        return;
                    default:
                        return;
                }
                fightState = 2;
                return;
            case PHASE_VICTORY:
                return;
            case PHASE_GAME_OVER:
                // After 40 updates of game over, the battle ends.
                if (++gameOverFrames > 40) {
                    endBattle();
                    System.gc();
                }
                break;
            default:
                break;
        }
    }

    /** Load the battle step by step, then run the battle loop. */
    public final void run() {
        // Loading loop: one init step per pass, each followed by the curtain and a flush. Step 10
        // switches to PHASE_ANIM, which ends the loop.
        while (phase == PHASE_INIT) {
            switch (initStep) {
                case 0:
                    try {
                        // The troop vector holds [0] an int layout, [1] the background file and
                        // [2] the music name. The layout is the enemy count, then monster id, x, y
                        // per enemy; for instance {2, 101, 10, 40, 102, 60, 45} describes two
                        // enemies.
                        Vector troop = new BattleDataLoader().loadTroop(groupId);
                        int[] layout = (int[]) troop.elementAt(0);
                        String background = (String) troop.elementAt(1);
                        battleBg = loadSprite(battleBg, "", background, 0, 0);
                        // The background is centred on screen, and enemy and party positions are
                        // offsets from its top-left.
                        battleBg.setPosition((TitleCanvas.screenWidth - battleBg.getWidth()) / 2,
                                (TitleCanvas.screenHeight - battleBg.getHeight()) / 2);
                        bgmName = (String) troop.elementAt(2);
                        enemyCount = layout[0];
                        enemies = new Combatant[enemyCount];
                        for (int i = 0; i < enemyCount; i++) {
                            int monsterId = layout[i * 3 + 1];
                            int x = layout[i * 3 + 2] + battleBg.getX();
                            int y = layout[i * 3 + 3] + battleBg.getY();
                            enemies[i] = new Combatant();
                            enemies[i].setSide(1);
                            enemies[i].data = loadMonster(monsterId);
                            enemies[i].setX(x);
                            enemies[i].setY(y);
                            enemies[i].refresh();
                        }
                        // Shift the enemies right when one leaves the screen
                        for (int i = 0; i < enemyCount; i++) {
                            // A single 25 px shift is applied when any enemy starts more than 5 px
                            // past the left edge.
                            if (enemies[i].getX() + 5 < 0) {
                                for (int j = 0; j < enemyCount; j++) {
                                    enemies[j].setX(enemies[j].getX() + 25);
                                    enemies[j].figure.setPosition(enemies[j].getX(), enemies[j].getY());
                                }
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        // A troop load failure is logged, and loading moves on to the next step.
                        ex.printStackTrace();
                    }
                    initStep++;
                    break;
                case 1:
                    interrupted = false;
                    events = new BattleDataLoader().loadEvents(groupId);
                    eventsPending = BattleEvent.hasPending(events);
                    initStep++;
                    break;
                case 2: {
                    // The party is every object-list entry flagged as in the party, in list order.
                    Vector members = RPGMIDlet.app.objectList.entries;
                    Vector active = new Vector();
                    partyCount = 0;
                    for (int i = 0; i < members.size(); i++) {
                        ItemData member;
                        if ((member = (ItemData) members.elementAt(i)).isInParty()) {
                            active.addElement(member);
                        }
                    }
                    partyCount = active.size();
                    menuX = rects[0] + 3;
                    menuY = rects[1] + 4;
                    // Fixed spots exist for one to three members.
                    switch (partyCount) {
                        case 1:
                            memberPositions = new int[]{165, 88};
                            break;
                        case 2:
                            memberPositions = new int[]{165, 88, 187, 126};
                            break;
                        case 3:
                            memberPositions = new int[]{TitleCanvas.screenWidth - 40, 15, TitleCanvas.screenWidth - 65, 50,
                                    TitleCanvas.screenWidth - 45, 100};
                            break;
                        default:
                            memberPositions = null;
                            break;
                    }
                    party = new Combatant[partyCount];
                    for (int i = 0; i < partyCount; i++) {
                        party[i] = new Combatant();
                        party[i].data = (ItemData) active.elementAt(i);
                        int[] frameSets = party[i].data.getFrameSets();
                        party[i].setSide(0);
                        party[i].setX(memberPositions[i * 2] + battleBg.getX());
                        party[i].setY(memberPositions[i * 2 + 1] + battleBg.getY());
                        party[i].setFrameSet(frameSets[1]);
                        // Portraits are cut into 41 by 41 frames and start unlit (frame 1).
                        party[i].portrait = loadSprite(party[i].portrait, "", party[i].data.portraitFile, 41, 41);
                        party[i].portrait.setFrame(1);
                        party[i].refresh();
                    }
                    // Shift the party left when one leaves the screen
                    for (int i = 0; i < partyCount; i++) {
                        // A single 30 px shift left is applied when a member overhangs the right
                        // edge by more than 5 px.
                        if (party[i].getX() + party[i].figure.width > TitleCanvas.screenWidth + 5) {
                            for (int j = 0; j < partyCount; j++) {
                                party[j].setX(party[j].getX() - 30);
                                party[j].figure.setPosition(party[j].getX(), party[j].getY());
                            }
                            break;
                        }
                    }
                    shownHp = new int[partyCount];
                    for (int i = 0; i < partyCount; i++) {
                        shownHp[i] = party[i].data.getHp();
                    }
                    initStep++;
                    break;
                }
                case 3:
                    // One queue row per combatant. The per-target arrays take the larger side's
                    // size, because they are indexed by member or enemy index.
                    actionCount = partyCount + enemyCount;
                    actionQueue = new int[actionCount][3];
                    defeatFlags = new boolean[partyCount >= enemyCount ? partyCount : enemyCount];
                    hitFlags = new boolean[partyCount >= enemyCount ? partyCount : enemyCount];
                    numberVisible = new boolean[partyCount >= enemyCount ? partyCount : enemyCount];
                    immuneFlags = new boolean[partyCount >= enemyCount ? partyCount : enemyCount];
                    numberPos = new int[partyCount >= enemyCount ? partyCount : enemyCount][5];
                    digitBuf = new int[partyCount >= enemyCount ? partyCount : enemyCount][8];
                    rounds = 0;
                    frameTimer = 15;
                    animFrame = 0;
                    // Builds the first action order now that the queue and combatants exist.
                    setPhase(PHASE_INIT);
                    initStep++;
                    break;
                case 4:
                    // Sprites load over several steps. loadSprite keeps any sprite that is already
                    // loaded.
                    menuIcon = loadSprite(menuIcon, "system/", "battle_menu_icon.png", 18, 16);
                    menuIcon.setPosition(battleBg.getX() + menuIconPos[0], battleBg.getY() + menuIconPos[1]);
                    menuSelect = loadSprite(menuSelect, "system/", "battle_menu_select.png", 13, 13);
                    cursorSprite = loadSprite(cursorSprite, "system/", "battle_cursor.png", 15, 14);
                    initStep++;
                    break;
                case 5:
                    redNumber = loadSprite(redNumber, "system/", "number_s_red.png", 7, 7);
                    whiteNumber = loadSprite(whiteNumber, "system/", "number_s_white.png", 7, 7);
                    blueNumber = loadSprite(blueNumber, "system/", "number_s_blue.png", 7, 7);
                    mediumGreenNumber = loadSprite(mediumGreenNumber, "system/", "number_m_green.png", 7, 10);
                    mediumWhiteNumber = loadSprite(mediumWhiteNumber, "system/", "number_m_white.png", 7, 10);
                    largeWhiteNumber = loadSprite(largeWhiteNumber, "system/", "number_l_white.png", 9, 13);
                    initStep++;
                    break;
                case 6:
                    missIcon = loadSprite(missIcon, "system/", "battle_miss.png", 0, 0);
                    immuneIcon = loadSprite(immuneIcon, "system/", "battle_immune.png", 0, 0);
                    gaugeFrame = loadSprite(gaugeFrame, "system/", "battle_hbar.png", 0, 0);
                    hpBar = loadSprite(hpBar, "system/", "battle_hbar_hp.png", 0, 0);
                    mpBar = loadSprite(mpBar, "system/", "battle_hbar_mp.png", 0, 0);
                    initStep++;
                    break;
                case 7:
                    topBar = loadSprite(topBar, "system/", "battle_sys_top.png", 0, 0);
                    topBar.setPosition((TitleCanvas.screenWidth - topBar.getWidth()) / 2, 0);
                    initStep++;
                    break;
                case 8:
                    stateIcon = loadSprite(stateIcon, "system/", "state_icon.png", 15, 20);
                    itemIcon = loadSprite(itemIcon, "system/", "item_icon.png", 13, 13);
                    skillIcon = loadSprite(skillIcon, "system/", "skill_icon.png", 13, 13);
                    scrollArrow = loadSprite(scrollArrow, "system/", "info_updown.png", 15, 12);
                    // Highlight pixels for the selected list entry.
                    highlightPixels = fillArray(highlightWidth, highlightHeight, -2007556337);
                    initStep++;
                    break;
                case 9:
                    itemList = new Vector();
                    itemCounts = new Vector();
                    skillList = new Vector();
                    resolver = new BattleRules();
                    inventory = RPGMIDlet.app.gameState;
                    initStep++;
                    break;
                case 10:
                    // Battle music loops without end (loop count -1), then the first animation
                    // pass begins.
                    playBgm("/sound/", bgmName, -1);
                    setPhase(PHASE_ANIM);
                    break;
                default:
                    break;
            }
            drawLoading();
            this.canvas.flushGraphics();
        }
        System.gc();
        // Main loop: draw, update, read keys, flush, sleep, until endBattle stops it.
        while (!stopped) {
            try {
                switch (phase) {
                    case PHASE_INPUT:
                    case PHASE_ANIM:
                    case PHASE_VICTORY:
                        render();
                        break;
                    case PHASE_GAME_OVER:
                        // Game over: the scene is drawn normally for 8 frames, then the overlay is
                        // stacked on the last drawn frame every third frame.
                        if (gameOverFrames <= 8) {
                            render();
                            break;
                        }
                        if (gameOverFrames % 3 == 0) {
                            graphics.drawRGB(screenBuffer, 0, TitleCanvas.screenWidth, 0, 0, TitleCanvas.screenWidth,
                                    TitleCanvas.screenHeight, true);
                        }
                        break;
                    default:
                        break;
                }
                // Logic runs after drawing, so a state change shows on the next frame.
                update();
                int keyStates = this.canvas.getKeyStates();
                // Keys are handled only after more than 3 passes since the last handled key.
                if (++keyDelay > 3) {
                    switch (phase) {
                        case PHASE_INPUT:
                            // Key states are compared whole, so two keys held together match none.
                            if (keyStates == GameCanvas.UP_PRESSED) {
                                // Up
                                switch (menuState) {
                                    case 1:
                                        // Target choice: single enemies cycle past fallen or
                                        // hidden ones. Single party kinds cycle through all
                                        // members, fallen ones included, and are checked on
                                        // confirm. Kind 7 stays on the actor, and group kinds
                                        // ignore the keys.
                                        if (targetType == 5) {
                                            do {
                                                targetIndex--;
                                                if (targetIndex < 0) {
                                                    targetIndex = enemyCount - 1;
                                                }
                                            } while (isDead(enemies[targetIndex]) || !enemies[targetIndex].figure.visible);
                                        } else if (targetType != 1 && targetType != 3) {
                                            if (targetType == 7) {
                                                targetIndex = activeIndex;
                                            }
                                        } else if (--targetIndex < 0) {
                                            targetIndex = partyCount - 1;
                                        }
                                        updateHelpText();
                                        break;
                                    case 2:
                                        // Up wraps from the top entry to the last entry and its
                                        // page.
                                        if (skillCursor > 0 && skillCursor % skillsPerPage == 0) {
                                            skillCursor--;
                                        } else {
                                            skillCursor -= cursorStep;
                                        }
                                        if (skillCursor < 0) {
                                            skillCursor = skillTotal - 1;
                                            skillPage = skillPageCount - 1;
                                        } else {
                                            skillPage = skillCursor / skillsPerPage;
                                        }
                                        // Restart the help scroll for the newly highlighted entry.
                                        scrollX = rects[4] + rects[6] / 3;
                                        break;
                                    case 3:
                                        itemCursor -= cursorStep;
                                        if (itemCursor < 0) {
                                            itemCursor = itemTotal - 1;
                                            itemPage = itemPageCount - 1;
                                        } else {
                                            itemPage = itemCursor / itemsPerPage;
                                        }
                                        scrollX = rects[4] + rects[6] / 3;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            if (keyStates == GameCanvas.DOWN_PRESSED) {
                                // Down
                                switch (menuState) {
                                    case 1:
                                        if (targetType == 5) {
                                            do {
                                                targetIndex++;
                                                if (targetIndex > enemyCount - 1) {
                                                    targetIndex = 0;
                                                }
                                            } while (isDead(enemies[targetIndex]) || !enemies[targetIndex].figure.visible);
                                        } else if (targetType != 1 && targetType != 3) {
                                            if (targetType == 7) {
                                                targetIndex = activeIndex;
                                            }
                                        } else if (++targetIndex > partyCount - 1) {
                                            targetIndex = 0;
                                        }
                                        updateHelpText();
                                        break;
                                    case 2:
                                        // Down wraps from the last entry back to the first page.
                                        if (skillCursor > 0 && (skillCursor + 1) % skillsPerPage == 0) {
                                            skillCursor++;
                                        } else {
                                            skillCursor += cursorStep;
                                        }
                                        if (skillCursor > skillTotal - 1) {
                                            skillCursor = 0;
                                            skillPage = 0;
                                        } else {
                                            skillPage = skillCursor / skillsPerPage;
                                        }
                                        scrollX = rects[4] + rects[6] / 3;
                                        break;
                                    case 3:
                                        itemCursor += cursorStep;
                                        if (itemCursor > itemTotal - 1) {
                                            itemCursor = 0;
                                            itemPage = 0;
                                        } else {
                                            itemPage = itemCursor / itemsPerPage;
                                        }
                                        scrollX = rects[4] + rects[6] / 3;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            if (keyStates == GameCanvas.LEFT_PRESSED) {
                                // Left
                                switch (menuState) {
                                    case 0:
                                        menuIndex--;
                                        if (menuIndex < 0) {
                                            menuIndex = 4;
                                        }
                                        // Moving through the action menu clears a pending escape
                                        // flag.
                                        if (escapeAttempt) {
                                            escapeAttempt = false;
                                        }
                                        updateHelpText();
                                        break;
                                    case 1:
                                        if (targetType == 5) {
                                            do {
                                                targetIndex--;
                                                if (targetIndex < 0) {
                                                    targetIndex = enemyCount - 1;
                                                }
                                            } while (isDead(enemies[targetIndex]) || !enemies[targetIndex].figure.visible);
                                        } else if (targetType != 1 && targetType != 3) {
                                            if (targetType == 7) {
                                                targetIndex = activeIndex;
                                            }
                                        } else if (--targetIndex < 0) {
                                            targetIndex = partyCount - 1;
                                        }
                                        updateHelpText();
                                        break;
                                    case 2:
                                        // Left and right step by one in the lists, stopping at the
                                        // ends instead of wrapping.
                                        skillCursor--;
                                        if (skillCursor < 0) {
                                            skillCursor = 0;
                                            skillPage = 0;
                                            break;
                                        }
                                        skillPage = skillCursor / skillsPerPage;
                                        break;
                                    case 3:
                                        itemCursor--;
                                        if (itemCursor < 0) {
                                            itemCursor = 0;
                                            itemPage = 0;
                                            break;
                                        }
                                        itemPage = itemCursor / itemsPerPage;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            if (keyStates == GameCanvas.RIGHT_PRESSED) {
                                // Right
                                switch (menuState) {
                                    case 0:
                                        menuIndex++;
                                        if (menuIndex > 4) {
                                            menuIndex = 0;
                                        }
                                        if (escapeAttempt) {
                                            escapeAttempt = false;
                                        }
                                        updateHelpText();
                                        break;
                                    case 1:
                                        if (targetType == 5) {
                                            do {
                                                targetIndex++;
                                                if (targetIndex > enemyCount - 1) {
                                                    targetIndex = 0;
                                                }
                                            } while (isDead(enemies[targetIndex]) || !enemies[targetIndex].figure.visible);
                                        } else if (targetType != 1 && targetType != 3) {
                                            if (targetType == 7) {
                                                targetIndex = activeIndex;
                                            }
                                        } else if (++targetIndex > partyCount - 1) {
                                            targetIndex = 0;
                                        }
                                        updateHelpText();
                                        break;
                                    case 2:
                                        skillCursor++;
                                        if (skillCursor > skillTotal - 1) {
                                            skillCursor = skillTotal - 1;
                                            skillPage = skillPageCount - 1;
                                            break;
                                        }
                                        skillPage = skillCursor / skillsPerPage;
                                        break;
                                    case 3:
                                        itemCursor++;
                                        if (itemCursor > itemTotal - 1) {
                                            itemCursor = itemTotal - 1;
                                            itemPage = itemPageCount - 1;
                                            break;
                                        }
                                        itemPage = itemCursor / itemsPerPage;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            // FIRE and -6 confirm, -7 and KEY_STAR cancel. Any other key state is
                            // ignored.
                            if (keyStates != GameCanvas.FIRE_PRESSED && keyStates != -6) {
                                if (keyStates != -7 && keyStates != GameCanvas.KEY_STAR) {
                                    break;
                                }
                                // Cancel
                                switch (menuState) {
                                    case 0:
                                        // Cancel on the action menu searches back for the closest
                                        // earlier member who can act and reopens their command. An
                                        // item they had chosen returns to the inventory.
                                        if (activeIndex > 0) {
                                            int previous = activeIndex;
                                            while (--previous >= 0
                                                    && (!isActive(party[previous]) || isDead(party[previous]))) {
                                            }
                                            if (previous >= 0) {
                                                activeIndex = previous;
                                                menuIndex = 0;
                                                if (party[activeIndex].actionType == 2) {
                                                    inventory.addItem(RPGMIDlet.app.gameState
                                                            .getItem(party[activeIndex].actionId).id, 1);
                                                }
                                            }
                                        }
                                        updateHelpText();
                                        break;
                                    case 1:
                                        // Back from target choice to the list or menu it was
                                        // opened from.
                                        menuState = prevMenuState;
                                        listPanel = menuState;
                                        updateHelpText();
                                        break;
                                    case 2:
                                    case 3:
                                        menuState = 0;
                                        listPanel = menuState;
                                        updateHelpText();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            // Confirm
                            prevMenuState = menuState;
                            // Saved before confirming so cancel from target choice can return. The
                            // rejection paths below set it again, because it reads 1 by then.
                            switch (menuState) {
                                case 0:
                                    switch (menuIndex) {
                                        case 0:
                                            // Attack preselects the first enemy that is alive and
                                            // visible.
                                            targetIndex = 0;
                                            while (isDead(enemies[targetIndex]) || !enemies[targetIndex].figure.visible) {
                                                targetIndex++;
                                            }
                                            targetType = 5;
                                            menuState = 1;
                                            updateHelpText();
                                            break;
                                        case 1: {
                                            // The skill list is rebuilt from the member's skill
                                            // ids each time it opens, with the cursor and page at
                                            // the top.
                                            menuState = 2;
                                            listPanel = 2;
                                            ItemData data = party[activeIndex].data;
                                            skillList.removeAllElements();
                                            int size = data.getSkills().size();
                                            for (int k = 0; k < size; k++) {
                                                SkillDef skill = new SkillDef(Integer.parseInt((String) data.getSkills()
                                                        .elementAt(k)));
                                                skillList.addElement(skill);
                                            }
                                            skillTotal = skillList.size();
                                            // Page count: 0 skills give 1 page, 5 give 1, 7 give
                                            // 2.
                                            skillPageCount = skillList.size() > 0 ? skillList.size() / skillsPerPage : 1;
                                            if (skillList.size() % skillsPerPage != 0) {
                                                skillPageCount++;
                                            }
                                            skillPage = 0;
                                            skillCursor = 0;
                                            if (skillList.size() > 0) {
                                                updateHelpText();
                                            }
                                            break;
                                        }
                                        case 2:
                                            menuState = 3;
                                            listPanel = 3;
                                            loadItems();
                                            if (itemList.size() > 0) {
                                                updateHelpText();
                                            }
                                            break;
                                        case 3:
                                            // With escape forbidden, only the message changes.
                                            if (noEscape) {
                                                try {
                                                    message = GameText.cannotEscapeMessage();
                                                    break;
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    break;
                                                }
                                            }
                                            // The escape roll happens now; the result is shown
                                            // when the round starts.
                                            escapeAttempt = true;
                                            escaped = BattleRules.tryEscape(party, enemies);
                                            for (int k = 0; k < partyCount; k++) {
                                                party[k].actionType = 3;
                                            }
                                            setPhase(PHASE_ANIM);
                                            break;
                                        case 4:
                                            // Auto battle: everyone uses the default attack
                                            autoBattle = true;
                                            for (int k = 0; k < partyCount; k++) {
                                                party[k].actionType = 0;
                                                party[k].actionId = party[k].data.getDefaultSkill();
                                                party[k].target = 0;
                                            }
                                            setPhase(PHASE_ANIM);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1: {
                                    // The command from menuIndex becomes the action type: 0
                                    // attack, 1 skill, 2 item.
                                    Combatant actor = party[activeIndex];
                                    actor.actionType = (byte) menuIndex;
                                    actor.target = targetIndex;
                                    // Kind 1 rejects a fallen member and kind 3 a living one.
                                    // Skill kind 7 forces the actor as target and rejects a fallen
                                    // actor. A rejection keeps target choice open with a message.
                                    if (actor.actionType == 2) {
                                        if (pendingItem.targetType == 1) {
                                            if (isDead(party[targetIndex])) {
                                                message = GameText.invalidTargetMessage();
                                                prevMenuState = 3;
                                                break;
                                            }
                                        } else if (pendingItem.targetType == 3 && !isDead(party[targetIndex])) {
                                            message = GameText.invalidTargetMessage();
                                            prevMenuState = 3;
                                            break;
                                        }
                                    } else if (actor.actionType == 1) {
                                        if (pendingSkill.targetType == 1) {
                                            if (isDead(party[targetIndex])) {
                                                message = GameText.invalidTargetMessage();
                                                prevMenuState = 2;
                                                break;
                                            }
                                        } else if (pendingSkill.targetType == 3) {
                                            if (!isDead(party[targetIndex])) {
                                                message = GameText.invalidTargetMessage();
                                                prevMenuState = 2;
                                                break;
                                            }
                                        } else if (pendingSkill.targetType == 7) {
                                            targetIndex = activeIndex;
                                            actor.target = targetIndex;
                                            if (isDead(party[targetIndex])) {
                                                message = GameText.invalidTargetMessage();
                                                prevMenuState = 2;
                                                break;
                                            }
                                        }
                                    }
                                    // The action id is stored, and the pending definition is
                                    // cleared once stored.
                                    if (actor.actionType == 2) {
                                        inventory.removeItem(pendingItem.id, 1);
                                        actor.actionId = pendingItem.id;
                                        pendingItem = null;
                                    } else if (actor.actionType == 0) {
                                        actor.actionId = actor.data.getDefaultSkill();
                                    } else if (actor.actionType == 1) {
                                        actor.actionId = pendingSkill.id;
                                        pendingSkill = null;
                                    }
                                    // Move on to the next member who can act
                                    do {
                                        // Members who cannot move or have fallen are stepped over;
                                        // after the last member, the round starts.
                                        menuState = 0;
                                        if (activeIndex == partyCount - 1) {
                                            setPhase(PHASE_ANIM);
                                            break;
                                        }
                                        activeIndex++;
                                    } while (!isActive(party[activeIndex]) || isDead(party[activeIndex]));
                                    updateHelpText();
                                    menuIndex = 0;
                                    listPanel = menuState;
                                    break;
                                }
                                case 2:
                                    // With enough MP, the chosen skill opens target choice,
                                    // preselecting the first living, visible enemy for kind 5.
                                    // With too little MP nothing happens.
                                    if (skillList.size() > 0) {
                                        pendingSkill = (SkillDef) skillList.elementAt(skillList.size() - 1 - skillCursor);
                                        targetType = pendingSkill.targetType;
                                        if (party[activeIndex].data.getMp() >= pendingSkill.mpCost) {
                                            targetIndex = 0;
                                            if (targetType == 5) {
                                                while (isDead(enemies[targetIndex])
                                                        || !enemies[targetIndex].figure.visible) {
                                                    targetIndex++;
                                                }
                                            }
                                            menuState = 1;
                                            updateHelpText();
                                        }
                                    }
                                    break;
                                case 3:
                                    if (itemList.size() > 0) {
                                        // An item listing the active member as excluded cannot be
                                        // chosen, and the list stays open.
                                        boolean usable = true;
                                        ItemDef item;
                                        if ((item = (ItemDef) itemList.elementAt(itemCursor)).excludedActors != null) {
                                            for (int k = 0; k < item.excludedActors.length; k++) {
                                                if (item.excludedActors[k] == party[activeIndex].data.id) {
                                                    usable = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (usable) {
                                            pendingItem = (ItemDef) itemList.elementAt(itemCursor);
                                            targetType = pendingItem.targetType;
                                            targetIndex = 0;
                                            if (targetType == 5) {
                                                while (isDead(enemies[targetIndex])
                                                        || !enemies[targetIndex].figure.visible) {
                                                    targetIndex++;
                                                }
                                            }
                                            menuState = 1;
                                            updateHelpText();
                                            listPanel = 0;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case PHASE_ANIM:
                            // Cancel key stops auto battle
                            if ((keyStates == -7 || keyStates == GameCanvas.KEY_STAR) && autoBattle) {
                                autoBattle = false;
                            }
                            break;
                        case PHASE_VICTORY:
                            // Any key advances the victory messages. Past the last one the battle
                            // ends, and reaching levelUpIndex plays the level-up music.
                            if (keyStates != 0) {
                                if (++messageIndex > messages.size() - 1) {
                                    endBattle();
                                    System.gc();
                                }
                                if (messageIndex == levelUpIndex) {
                                    playBgm("/sound/", "system_lvup.mid", 1);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Any pressed key restarts the repeat delay.
                    if (keyStates != 0) {
                        keyDelay = 0;
                    }
                }
                this.canvas.flushGraphics();
                // A 33 ms sleep after each frame limits the loop to roughly 30 passes per second
                // at most.
                Thread.sleep(33L);
            } catch (Exception ex) {
                // A failure in one frame is logged, and the loop carries on with the next.
                System.err.println("run err!");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Build the action order: 0 sorts by speed, 1 shuffles,
     * 2 and 3 fill with varied speeds (party first or enemies first).
     */
    private void orderActions(byte mode) {
        switch (mode) {
            case 0:
                // Bubble sort, fastest first. Rows swap only when strictly slower, so ties keep
                // the fill order.
                for (int i = 0; i < actionCount - 1; i++) {
                    for (int j = 0; j < actionCount - 1 - i; j++) {
                        if (actionQueue[j][2] < actionQueue[j + 1][2]) {
                            int[] entry = actionQueue[j];
                            actionQueue[j] = actionQueue[j + 1];
                            actionQueue[j + 1] = entry;
                        }
                    }
                }
                return;
            case 1:
                // Shuffle: speeds are cleared to mark slots free, then each combatant probes from
                // a random slot to the next free one. A slot counts as taken once its speed entry
                // is non-zero.
                for (int i = 0; i < actionCount; i++) {
                    actionQueue[i][2] = 0;
                }
                for (int i = 0; i < actionCount; i++) {
                    int slot;
                    for (slot = (random.nextInt() >>> 16) % actionCount; actionQueue[slot][2] != 0;
                            slot = (slot + 1) % actionCount) {
                    }
                    if (i < partyCount) {
                        actionQueue[slot][0] = 0;
                        actionQueue[slot][1] = i;
                        actionQueue[slot][2] = party[i].getSpeed();
                    } else {
                        actionQueue[slot][0] = 1;
                        actionQueue[slot][1] = i - partyCount;
                        actionQueue[slot][2] = enemies[i - partyCount].getSpeed();
                    }
                }
                return;
            case 2:
                // Party first, each speed varied by -20 to +20 percent. Speed 50 with a modulo
                // result of 35 gives 50 + 50 * 15 / 100 = 57.
                for (int i = 0; i < actionCount; i++) {
                    if (i < partyCount) {
                        actionQueue[i][0] = 0;
                        actionQueue[i][1] = i;
                        actionQueue[i][2] = party[i].getSpeed();
                        actionQueue[i][2] += actionQueue[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
                    } else {
                        actionQueue[i][0] = 1;
                        actionQueue[i][1] = i - partyCount;
                        actionQueue[i][2] = enemies[i - partyCount].getSpeed();
                        actionQueue[i][2] += actionQueue[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
                    }
                }
                return;
            case 3:
                // The same fill with enemies first, so enemies win speed ties after the sort.
                for (int i = 0; i < actionCount; i++) {
                    if (i < enemyCount) {
                        actionQueue[i][0] = 1;
                        actionQueue[i][1] = i;
                        actionQueue[i][2] = enemies[i].getSpeed();
                        actionQueue[i][2] += actionQueue[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
                    } else {
                        actionQueue[i][0] = 0;
                        actionQueue[i][1] = i - enemyCount;
                        actionQueue[i][2] = party[i - enemyCount].getSpeed();
                        actionQueue[i][2] += actionQueue[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void playBgm(String folder, String name, int loops) {
        // Nothing happens with music switched off. Otherwise the old player is closed, and a MIDI
        // player is started from the resource with the given loop count and the configured volume.
        // A missing resource leaves no music playing.
        if (SoundConfig.musicOn) {
            stopBgm();
            try {
                InputStream in;
                if ((in = getClass()
                        .getResourceAsStream(new StringBuffer().append(folder).append(name).toString())) != null) {
                    bgm = Manager.createPlayer(in, "audio/midi");
                    bgm.prefetch();
                    bgm.setLoopCount(loops);
                    VolumeControl control = (VolumeControl) bgm.getControl("VolumeControl");
                    control.setLevel(SoundConfig.volume());
                    bgm.start();
                    in.close();
                }
            } catch (Exception ex) {
                System.err.println(new StringBuffer().append("load background music err ").append(name).toString());
                ex.printStackTrace();
            }
        }
    }

    public static Sprite loadSprite(Sprite sprite, String folder, String file, int frameWidth, int frameHeight) {
        // Returns the given sprite when it is already loaded. The path is /images/ + folder +
        // file. A frame size below 1 makes one frame of the whole image. On failure it logs and
        // returns null.
        if (sprite != null) {
            return sprite;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("/images/");
        buffer.append(folder);
        buffer.append(file);
        Sprite loaded = null;
        try {
            if (frameWidth >= 1 && frameHeight >= 1) {
                loaded = new Sprite(Image.createImage(buffer.toString()), frameWidth, frameHeight);
            } else {
                loaded = new Sprite(Image.createImage(buffer.toString()));
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("\u8f09\u5165\u5716\u7247 ").append(file)
                    .append("\u932f\u8aa4\uff01").toString());
            ex.printStackTrace();
        }
        return loaded;
    }

    /** Draw a gauge as a row of cells inside its frame. */
    private static void drawBar(Graphics graphics, Sprite bar, int value, int max, Sprite frame, boolean fromLeft) {
        // Cells that fit inside the frame, less a 2 px border on each side; filled cells are value
        // * cells / max with integer division. Example: a 44 px frame with 4 px cells gives 10
        // cells, and 37 of 120 HP fills 3.
        int cells = (frame.getWidth() - 4) / bar.getWidth();
        int filled = value * cells / max;
        if (fromLeft) {
            for (int i = 0; i < filled; i++) {
                bar.setPosition(frame.getX() + 2 + i * bar.getWidth(), frame.getY() + 2);
                bar.paint(graphics);
            }
            return;
        }
        // Right-aligned fill: with 10 cells and 3 filled, cells 7, 8 and 9 are drawn.
        for (int i = filled; i > 0; i--) {
            bar.setPosition(frame.getX() + 2 + (cells - i) * bar.getWidth(), frame.getY() + 2);
            bar.paint(graphics);
        }
    }

    private static int[] fillArray(int width, int height, int value) {
        int[] values = new int[width * height];
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
        }
        return values;
    }

    /** Vertical bounce of each digit for a number length and animation frame. */
    private static int[] bounceOffsets(int digits, int frame) {
        // One lift per digit, in units render multiplies by 3, for countdown frames 14 down to 1.
        // Index 0 is the ones place. Zero digits gives the single-value table used for icons.
        // Example: 3 digits at frame 11 lift the ones by 9 px, the tens by 6 and the hundreds by
        // 3.
        switch (digits) {
            case 0:
                switch (frame) {
                    case 1: return new int[]{0};
                    case 2: return new int[]{0};
                    case 3: return new int[]{0};
                    case 4: return new int[]{1};
                    case 5: return new int[]{0};
                    case 6: return new int[]{1};
                    case 7: return new int[]{0};
                    case 8: return new int[]{1};
                    case 9: return new int[]{2};
                    case 10: return new int[]{1};
                    case 11: return new int[]{0};
                    case 12: return new int[]{0};
                    case 13: return new int[]{0};
                    case 14: return new int[]{0};
                    default: break;
                }
                break;
            case 1:
                switch (frame) {
                    case 1: return new int[]{0};
                    case 2: return new int[]{0};
                    case 3: return new int[]{0};
                    case 4: return new int[]{1};
                    case 5: return new int[]{0};
                    case 6: return new int[]{1};
                    case 7: return new int[]{0};
                    case 8: return new int[]{1};
                    case 9: return new int[]{2};
                    case 10: return new int[]{1};
                    case 11: return new int[]{0};
                    case 12: return new int[]{0};
                    case 13: return new int[]{0};
                    case 14: return new int[]{0};
                    default: break;
                }
                break;
            case 2:
                switch (frame) {
                    case 1: return new int[]{0, 0};
                    case 2: return new int[]{0, 0};
                    case 3: return new int[]{0, 0};
                    case 4: return new int[]{0, 0};
                    case 5: return new int[]{1, 0};
                    case 6: return new int[]{0, 1};
                    case 7: return new int[]{1, 0};
                    case 8: return new int[]{2, 1};
                    case 9: return new int[]{3, 2};
                    case 10: return new int[]{2, 3};
                    case 11: return new int[]{1, 2};
                    case 12: return new int[]{0, 1};
                    case 13: return new int[]{0, 0};
                    case 14: return new int[]{0, 0};
                    default: break;
                }
                break;
            case 3:
                switch (frame) {
                    case 1: return new int[]{0, 0, 0};
                    case 2: return new int[]{0, 0, 0};
                    case 3: return new int[]{0, 0, 0};
                    case 4: return new int[]{0, 0, 0};
                    case 5: return new int[]{1, 0, 0};
                    case 6: return new int[]{0, 1, 0};
                    case 7: return new int[]{1, 0, 1};
                    case 8: return new int[]{0, 1, 0};
                    case 9: return new int[]{1, 0, 1};
                    case 10: return new int[]{2, 1, 0};
                    case 11: return new int[]{3, 2, 1};
                    case 12: return new int[]{2, 3, 2};
                    case 13: return new int[]{1, 2, 3};
                    case 14: return new int[]{0, 1, 2};
                    default: break;
                }
                break;
            case 4:
                switch (frame) {
                    case 1: return new int[]{0, 0, 0, 0};
                    case 2: return new int[]{0, 0, 0, 0};
                    case 3: return new int[]{0, 0, 0, 0};
                    case 4: return new int[]{0, 0, 0, 0};
                    case 5: return new int[]{1, 0, 0, 0};
                    case 6: return new int[]{0, 1, 0, 0};
                    case 7: return new int[]{1, 0, 1, 0};
                    case 8: return new int[]{0, 1, 0, 1};
                    case 9: return new int[]{1, 0, 1, 0};
                    case 10: return new int[]{2, 1, 0, 1};
                    case 11: return new int[]{3, 2, 1, 0};
                    case 12: return new int[]{2, 3, 2, 1};
                    case 13: return new int[]{1, 2, 3, 2};
                    case 14: return new int[]{0, 1, 2, 3};
                    default: break;
                }
                break;
            default:
                break;
        }
        return null;
    }

    /** Draw a number with digit sprites, aligned like Graphics anchors. */
    private static void drawNumber(Graphics graphics, Sprite sprite, int value, int x, int y, int spacing, int anchor,
            boolean unused) {
        // Anchors match the MIDP Graphics constants: 17 is HCENTER|TOP, 20 LEFT|TOP, 24 RIGHT|TOP,
        // and likewise with VCENTER and BOTTOM. Other values draw from x, y. Each digit advances
        // by the glyph width plus spacing.
        int left = x;
        int top = y;
        int digits = 0;
        int rest = value;
        // Digit count by repeated division; 0 has one digit.
        do {
            digits++;
        } while ((rest /= 10) != 0);
        switch (anchor) {
            case 3:
                left = x - digits * (sprite.getWidth() + spacing) / 2;
                top = y - sprite.getHeight() / 2;
                break;
            case 6:
                left = x;
                top = y - sprite.getHeight() / 2;
                break;
            case 10:
                left = x - digits * (sprite.getWidth() + spacing);
                top = y - sprite.getHeight() / 2;
                break;
            case 17:
                left = x - digits * (sprite.getWidth() + spacing) / 2;
                top = y;
                break;
            case 20:
                left = x;
                top = y;
                break;
            case 24:
                // Example: 3 digits 7 px wide with spacing -1 start 18 px left of x.
                left = x - digits * (sprite.getWidth() + spacing);
                top = y;
                break;
            case 33:
                left = x - digits * (sprite.getWidth() + spacing) / 2;
                top = y - sprite.getHeight();
                break;
            case 36:
                left = x;
                top = y - sprite.getHeight();
                break;
            case 40:
                left = x - digits * (sprite.getWidth() + spacing);
                top = y - sprite.getHeight();
                break;
            default:
                break;
        }
        // Digits are drawn highest place first: for 305 the divisors are 100, 10 and 1, giving
        // frames 3, 0 and 5.
        for (int i = 0; i < digits; i++) {
            int divisor = 1;
            for (int k = 1; k < digits - i; k++) {
                divisor *= 10;
            }
            int digit = value / divisor % 10;
            sprite.setFrame(digit);
            sprite.setPosition(left + i * (sprite.getWidth() + spacing), top);
            sprite.paint(graphics);
        }
    }

    final void endBattle() {
        // Fallen members go back to 1 HP, the music stops, and the stop flag ends run's loop.
        for (int i = 0; i < partyCount; i++) {
            if (isDead(party[i])) {
                party[i].data.setHp(1);
            }
        }
        stopBgm();
        stopped = true;
    }

    private void stopBgm() {
        // An already closed player is left alone.
        if (bgm != null && bgm.getState() != Player.CLOSED) {
            try {
                bgm.stop();
            } catch (MediaException ex) {
                System.err.println("music of background is field in closeMusic()!");
                ex.printStackTrace();
            }
            bgm.close();
            bgm = null;
        }
    }

    /** Enemy AI target: random, highest HP or lowest HP. */
    private static int pickTarget(Combatant[] targets) {
        // Roll 1 to 100. Below 40, the index is roll % length, even if that target has fallen;
        // fight state 0 moves single targets on. From 40 to 69, the living target with the most HP
        // wins; from 70 up, the living one with the least. The comparison starts from index 0
        // whatever its state. Example: 3 targets and roll 25 give index 1.
        int target = 0;
        int roll;
        if ((roll = (random.nextInt() >>> 16) % 100 + 1) < 40) {
            target = roll % targets.length;
        } else if (roll >= 40 && roll < 70) {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].getStatus() != 2 && targets[i].data.getHp() > targets[target].data.getHp()) {
                    target = i;
                }
            }
        } else {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].getStatus() != 2 && targets[i].data.getHp() < targets[target].data.getHp()) {
                    target = i;
                }
            }
        }
        return target;
    }

    /** Read a monster definition from /text/&lt;id&gt;. */
    public static ItemData loadMonster(int id) {
        // Reads /text/<id> through DataInputStream in a fixed field order. A missing resource
        // returns null.
        InputStream in;
        if ((in = instance.getClass()
                .getResourceAsStream(new StringBuffer().append("/text/").append(id).toString())) == null) {
            return null;
        }
        DataInputStream stream = new DataInputStream(in);
        ItemData monster = new ItemData();
        monster.id = id;
        try {
            monster.category = stream.readInt();
            monster.hitFigureId = stream.readInt();
            monster.name = stream.readUTF();
            monster.setLevel(stream.readInt());
            monster.setMaxHp(stream.readInt());
            monster.setHp(stream.readInt());
            monster.setMaxMp(stream.readInt());
            monster.setMp(stream.readInt());
            monster.setStrength(stream.readInt());
            monster.setDefense(stream.readInt());
            monster.setIntelligence(stream.readInt());
            monster.setAgility(stream.readInt());
            monster.setAttackPower(stream.readInt());
            monster.setGuardPower(stream.readInt());
            monster.setCriticalRate(stream.readInt());
            monster.setGold(stream.readInt());
            monster.setHitRate(stream.readInt());
            monster.setEvasion(stream.readInt());
            monster.setExp(stream.readInt());
            monster.setFleeRate(stream.readInt());
            // Three skill and weight pairs follow; an id of -1 is an empty slot. The first present
            // skill becomes the default, which the enemy uses as its plain attack.
            int count = 0;
            for (int i = 0; i < 3; i++) {
                int skillId = stream.readInt();
                int weight = stream.readInt();
                if (skillId != -1) {
                    monster.getSkills().addElement(String.valueOf(skillId));
                    monster.getSkillWeights().addElement(new Integer(weight));
                    if (count == 0) {
                        monster.setDefaultSkill(skillId);
                    }
                    count++;
                }
            }
            // Drop arrays are created if absent, then filled with DROP_COUNT triples of item, rate
            // and switch.
            if (monster.dropItems == null) {
                monster.dropItems = new int[ItemData.DROP_COUNT];
            }
            if (monster.dropRates == null) {
                monster.dropRates = new int[ItemData.DROP_COUNT];
            }
            if (monster.dropSwitches == null) {
                monster.dropSwitches = new int[ItemData.DROP_COUNT];
            }
            for (int i = 0; i < ItemData.DROP_COUNT; i++) {
                monster.dropItems[i] = stream.readInt();
                monster.dropRates[i] = stream.readInt();
                monster.dropSwitches[i] = stream.readInt();
            }
            byte immuneCount;
            // A byte count of immune states comes next. Zero or less leaves immuneStates unset.
            if ((immuneCount = stream.readByte()) > 0) {
                monster.immuneStates = new int[immuneCount];
                for (int i = 0; i < monster.immuneStates.length; i++) {
                    monster.immuneStates[i] = stream.readInt();
                }
            }
        } catch (IOException ex) {
            // A failed read is logged, and the partly filled monster is still returned.
            System.err.println("dis read int err!!");
            ex.printStackTrace();
        }
        try {
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return monster;
    }
}
