/*
 * Starts real battles, each BattleScene running on its own thread while the test thread presses
 * keys through the emulator and polls scene.phase. Other tests check the rules directly on
 * Combatants built outside a battle. Before each test, newGame sets up a fresh GameState and
 * ObjectList, and stopBattle ends and joins a battle still running. Phase 1 is where the scene
 * waits for commands, 3 is where closing messages wait for a key, and 4 follows a lost battle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import current.EffectUtil;
import current.GameState;
import current.ItemData;
import current.ObjectList;
import current.RPGMIDlet;

/** Battles as a map event starts them (on the game's canvas, keys pressed), then their rules. */
public class BattleTest {
    static TitleCanvas canvas;
    static Graphics graphics;
    BattleScene scene;
    Thread thread;

    @BeforeClass
    public static void startPhone() {
        Phone.start();
        canvas = new TitleCanvas();
        try {
            // The field is private, so reflection reads it. Any failure becomes an AssertionError,
            // which fails the class before a test runs.
            java.lang.reflect.Field field = TitleCanvas.class.getDeclaredField("graphics");
            field.setAccessible(true);
            graphics = (Graphics) field.get(canvas);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A new game's data, as the title makes it, and the map's progress. */
    @Before
    public void newGame() {
        RPGMIDlet.app.gameState = new GameState();
        RPGMIDlet.app.objectList = new ObjectList();
        // Objects 1 to 5 form the party data; actor(1) is the hero and actor(2) the mage in the
        // tests.
        for (int i = 1; i <= 5; i++) {
            RPGMIDlet.app.objectList.add(i);
        }
        // The Game is not kept here; troopEventsRunTheirCommands later reads map progress through
        // Game.instance.
        new Game(canvas, graphics, null, null, new AnimationData());
    }

    @After
    public void stopBattle() {
        // Tests that fight twice call this themselves before newGame, so after them the thread is
        // already dead and nothing is done here.
        if (thread != null && thread.isAlive()) {
            scene.endBattle();
            try {
                thread.join(3000);
            } catch (InterruptedException e) {
            }
        }
    }

    void battle(int troop) {
        // The troop id goes in a one-element array. The scene plays on this new thread while the
        // test thread presses keys.
        scene = new BattleScene(canvas, graphics, new int[] {troop});
        thread = new Thread(new Runnable() {
            public void run() {
                scene.run();
            }
        });
        thread.start();
        waitInput();
    }

    void waitInput() {
        Phone.waitFor("command input", 30000, new Phone.Check() {
            public boolean ok() {
                // A battle that ends before asking for commands also releases the wait, so callers
                // check thread.isAlive where that matters.
                return scene.phase == 1 || !thread.isAlive();
            }
        });
    }

    /** A short press, seen once by the battle's key polling. */
    static void tap(int... keys) {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            // The 40 ms hold lets the polling thread see the key down, and the 220 ms gap keeps
            // two taps of the same key apart.
            TitleCanvas.sleep(40);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            TitleCanvas.sleep(220);
        }
    }

    /** Auto battle, then any key through the closing messages until the battle ends. */
    void autoToEnd() {
        // Four RIGHTs move to the fifth command, auto battle, which FIRE picks.
        tap(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        long end = System.currentTimeMillis() + 60000;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            // Each pass in phase 3 taps FIRE to move a message on. The 60 s limit keeps a stuck
            // battle from hanging the run.
            if (scene.phase == 3) {
                tap(Phone.FIRE);
            }
            TitleCanvas.sleep(100);
        }
        assertFalse("battle ended", thread.isAlive());
    }

    static ItemData actor(int id) {
        return RPGMIDlet.app.objectList.find(id);
    }

    static int count(int itemId) {
        Vector items = RPGMIDlet.app.gameState.items;
        for (int i = 0; i < items.size(); i++) {
            // Each element is an {id, count} pair; an item not held counts as 0.
            int[] entry = (int[]) items.elementAt(i);
            if (entry[0] == itemId) {
                return entry[1];
            }
        }
        return 0;
    }

    // Troop, monsters and party load; a won battle gives exp, gold, level-ups; the switch drop stays off
    @Test
    public void wonBattleGivesExpGoldAndLevelUps() {
        battle(2);
        assertEquals(2, scene.enemyCount);
        assertEquals("青蛙怪", scene.enemies[0].data.name);
        assertEquals("蝙蝠", scene.enemies[1].data.name);
        assertEquals(2, scene.partyCount);
        assertEquals(240, scene.battleBg.getWidth());
        assertNotNull(scene.enemies[1].figure);
        // A flee rate of 0 keeps the bat from running, so both monsters are beaten and pay out.
        scene.enemies[1].data.setFleeRate(0);
        autoToEnd();
        assertTrue(scene.partySurvived);
        // 100 is a new game's gold, the sum the escape test finds unchanged; 8 and 6 come from the
        // two monsters.
        assertEquals(100 + 8 + 6, RPGMIDlet.app.gameState.gold);
        assertEquals(22, actor(1).getExp());
        assertEquals(2, actor(1).getLevel());
        // Level 2's max HP is 60 + 12, the same 12 per level the load test checks.
        assertEquals(72, actor(1).getMaxHp());
        assertTrue(actor(1).getSkills().contains("4"));
        assertTrue(scene.levelUpIndex > 0);
        // 1 is the count a new game holds; troopEventsRunTheirCommands gets 3 from it with two
        // drops.
        assertEquals("switch 4 is off: no drop", 1, count(1102));
    }

    // Lists, targets, cancel; the round plays the skill (MP, state) and the item
    @Test
    public void commandsPickSkillsItemsAndTargets() {
        battle(2);
        scene.enemies[1].data.setFleeRate(0);        // the bat stays for the knife
        tap(Phone.RIGHT);
        assertEquals(GameText.getActionName(1), scene.message);
        tap(Phone.FIRE, Phone.FIRE);                 // skill list, newest first: the paralysing needle
        assertEquals(9, scene.pendingSkill.id);
        assertEquals("青蛙怪", scene.message);
        tap(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE); // back to the list, fireball
        assertEquals(3, scene.pendingSkill.id);
        tap(Phone.SOFT_RIGHT, Phone.UP, Phone.FIRE, Phone.FIRE);
        // FIRE on the target stores skill 9 on the first member and passes input to the second.
        assertEquals(1, scene.activeIndex);
        assertEquals(1, scene.party[0].actionType);
        assertEquals(9, scene.party[0].actionId);
        tap(Phone.SOFT_RIGHT);                       // a cancel steps back to the first member
        assertEquals(0, scene.activeIndex);
        tap(Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE);  // the needle at the frog again
        tap(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);   // items; the sixth is on page 2
        tap(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(1106, scene.pendingItem.id);
        tap(Phone.RIGHT, Phone.FIRE);                // the knife at the bat
        waitInput();
        // Round 1 has played, and the scene waits for round 2's commands.
        assertEquals(2, scene.rounds);
        assertEquals(1, count(1106));
        // The needle was picked twice around the cancel, yet its 4 MP is taken only once.
        assertEquals(15 - 4, actor(1).getMp());
        // The knife either felled the bat (status 2) or hid its figure.
        assertTrue(scene.enemies[1].getStatus() == 2 || !scene.enemies[1].figure.visible);
        assertTrue(scene.enemies[0].data.getHp() < 30);
        assertTrue(EffectUtil.hasState(scene.enemies[0].states, 1));
        assertFalse(scene.enemies[0].isMovable());
    }

    @Test
    public void bossWipesThePartyToGameOver() {
        battle(3);
        autoToEnd();
        assertFalse(scene.partySurvived);
        assertEquals(4, scene.phase);
        assertEquals("the fallen leave with 1 HP", 1, actor(1).getHp());
    }

    // Escape; an empty skill list, and a refused escape left behind, let the party still fight
    @Test
    public void escapeIsRefusedOrEndsTheBattle() {
        actor(2).getSkills().removeAllElements();
        for (int i = 1; i <= 2; i++) {
            // A hit rate of 1000 makes the attacks land, and no criticals keep the damage plain.
            actor(i).setHitRate(1000);
            actor(i).setCriticalRate(0);
        }
        battle(1);
        tap(Phone.FIRE, Phone.FIRE);                  // the hero attacks
        tap(Phone.RIGHT, Phone.FIRE, Phone.SOFT_RIGHT); // the mage's empty skill list, and back
        tap(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        // Troop 1 refuses the escape: the message shows and the scene stays in phase 1 for new
        // commands.
        assertEquals(GameText.cannotEscapeMessage(), scene.message);
        assertEquals(1, scene.phase);
        tap(Phone.SOFT_RIGHT);                        // back to the hero
        assertEquals(0, scene.activeIndex);
        tap(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        waitInput();
        // Troop 1's two frogs start at 30 HP each, so a total under 60 means an attack landed.
        assertTrue("the party fought", scene.enemies[0].data.getHp() + scene.enemies[1].data.getHp() < 60);
        // Ends this battle before newGame replaces the game data for the second part.
        stopBattle();

        newGame();
        // Agility 200 makes escape likely (see escapeOddsFollowSpeed); up to 10 tries allow for
        // failed rolls.
        actor(1).setAgility(200);
        battle(2);
        for (int i = 0; i < 10 && thread.isAlive(); i++) {
            tap(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
            waitInput();
        }
        assertFalse(thread.isAlive());
        assertTrue(scene.escaped);
        // Escaping pays nothing: gold stays at the new game's 100.
        assertEquals(100, RPGMIDlet.app.gameState.gold);
    }

    // The event battle's events run their commands; switch 4 (index 3) lets the frogs drop
    @Test
    public void troopEventsRunTheirCommands() {
        actor(1).setCriticalRate(0);                 // no critical: one frog lives into round 2, whose event runs
        actor(2).setCriticalRate(0);
        battle(1);
        for (int i = 0; i < 2; i++) {
            scene.enemies[i].data.dropRates[1] = 1001;   // rolls of 1..1000 drop below the rate
        }
        autoToEnd();
        assertTrue(scene.partySurvived);
        assertTrue(Game.instance.progress.switches[3]);
        assertEquals(5, Game.instance.progress.counters[0]);
        assertEquals(100 + 50 + 16, RPGMIDlet.app.gameState.gold);
        assertTrue(count(1101) >= 4);
        // 1 held at the start plus one drop from each frog.
        assertEquals("both frogs drop", 3, count(1102));
        assertTrue(actor(2).getSkills().contains("7"));
        assertEquals(10 + 2 + 1, actor(1).getAgility());
        assertEquals("max MP + 5 alone", 8 + 2, actor(1).getStrength());
        assertEquals(6 + 2, actor(1).getDefense());
        assertEquals(5, scene.enemies[0].data.getMaxMp());
        assertEquals(6, scene.enemies[0].data.getStrength());
        assertEquals(3, scene.enemies[0].data.getDefense());
    }

    // an item chosen by a member who then cannot move is not given back again; revival revives
    @Test
    public void itemsAreTakenOnceAndReviveTheFallen() {
        // Agility 1 puts the hero after the mage, so the paralysis set below can take hold before
        // his turn.
        actor(1).setAgility(1);
        battle(2);
        tap(Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE);  // the hero's herb on himself
        tap(Phone.FIRE, Phone.FIRE);                                          // the mage attacks
        EffectUtil.changeStates(scene.party[0], null, null, new int[] {1}, new byte[] {100});  // paralysed in round 1
        waitInput();
        // The herb count after round 1 is the reference, and starting round 2 must leave it
        // unchanged.
        int herbs = count(1101);
        assertEquals(1, scene.activeIndex);
        tap(Phone.FIRE, Phone.FIRE);                  // round 2 starts
        assertEquals(herbs, count(1101));
        stopBattle();

        newGame();
        actor(2).setHp(0);
        battle(2);
        // Two DOWNs reach the third item, revival (1103), aimed at the mage who starts with 0 HP.
        tap(Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(1103, scene.pendingItem.id);
        tap(Phone.RIGHT, Phone.FIRE);                 // at the fallen mage
        waitInput();
        assertTrue(actor(2).getHp() > 0);
        assertEquals(0, count(1103));
    }

    static Combatant fighter(ItemData data, int side) {
        Combatant c = new Combatant();
        c.data = data;
        c.setSide(side);
        // refresh derives the status from data; tests that change HP call it again before reading
        // the status.
        c.refresh();
        return c;
    }

    Combatant monster(int id) {
        // loadMonster needs a scene, so one is built for troop 2 when none exists yet.
        if (BattleScene.instance == null) {
            new BattleScene(canvas, graphics, new int[] {2});
        }
        return fighter(BattleScene.loadMonster(id), 1);
    }

    static void act(Combatant c, int type, int id) {
        c.actionType = type;
        c.actionId = id;
    }

    @Test
    public void damageHitsCriticalsHealingAndImmunity() {
        BattleRules rules = new BattleRules();
        Combatant hero = fighter(actor(1), 0);
        Combatant frog = monster(101);
        act(hero, 0, 1);
        hero.data.setHitRate(1000);
        hero.data.setCriticalRate(0);
        rules.compute(hero, frog);                    // 8 + 8 + 5 - (3 + 1) / 2 = 19, +-10%
        assertTrue(rules.isHit());
        assertFalse(rules.isCritical());
        assertTrue(rules.getDamage() >= 17 && rules.getDamage() <= 20);
        hero.data.setCriticalRate(100);
        rules.compute(hero, frog);
        assertTrue(rules.isCritical());
        // A critical doubles the 17 to 20 range.
        assertTrue(rules.getDamage() >= 34 && rules.getDamage() <= 40);
        rules.apply(hero, frog);
        frog.refresh();
        // 34 or more exceeds the frog's 30 HP; HP stops at 0 and status 2 marks it fallen.
        assertEquals(0, frog.data.getHp());
        assertEquals(2, frog.getStatus());
        hero.data.setHitRate(0);
        rules.compute(hero, frog);
        assertFalse(rules.isHit());

        Combatant mage = fighter(actor(2), 0);
        mage.data.setHp(1);
        act(hero, 1, 5);                              // heal: -(30 + 4 / 2)
        rules.compute(hero, mage);
        assertEquals(-32, rules.getDamage());
        rules.apply(hero, mage);
        // Negative damage heals: 1 + 32 = 33.
        assertEquals(33, mage.data.getHp());
        act(hero, 2, 1102);                           // magic water restores MP, shown as -20
        mage.data.setMp(0);
        rules.compute(hero, mage);
        rules.apply(hero, mage);
        assertEquals(-20, rules.getDamage());
        assertEquals(20, mage.data.getMp());
        mage.data.setHp(0);
        mage.refresh();
        act(hero, 2, 1103);                           // revival (type 3)
        rules.compute(hero, mage);
        rules.apply(hero, mage);
        mage.refresh();
        assertEquals(30, mage.data.getHp());
        assertEquals(0, mage.getStatus());

        act(hero, 1, 9);                              // the needle paralyses; the bat is immune
        Combatant bat = monster(102);
        rules.compute(hero, bat);
        rules.apply(hero, bat);
        // immune is static and holds the last apply's outcome; the frog's apply below sets it
        // false again.
        assertTrue(BattleRules.immune);
        assertFalse(EffectUtil.hasState(bat.states, 1));
        Combatant frog2 = monster(101);
        rules.compute(hero, frog2);
        rules.apply(hero, frog2);
        assertFalse(BattleRules.immune);
        assertTrue(EffectUtil.hasState(frog2.states, 1));
    }

    @Test
    public void statesBlockHurtSpeedUpAndRunOut() {
        Combatant frog = monster(101);
        BattleScene.instance.rounds = 1;
        // Rates 0, 100, 100: paralysis (1) is never given, while poison (2) and haste (3) always
        // are.
        EffectUtil.changeStates(frog, null, null, new int[] {1, 2, 3}, new byte[] {0, 100, 100});
        assertFalse(EffectUtil.hasState(frog.states, 1));
        assertTrue(EffectUtil.hasState(frog.states, 2));
        // Haste raises the frog's speed of 6 by half, to 9.
        assertEquals(6 * 150 / 100, frog.getSpeed());
        assertEquals(3, EffectUtil.applyTurnDamage(frog));   // 10% of 30
        assertEquals(27, frog.data.getHp());
        EffectUtil.tickStates(frog.states, 2);
        assertTrue(EffectUtil.hasState(frog.states, 3));
        EffectUtil.tickStates(frog.states, 3);               // haste lasts 3 rounds
        assertFalse(EffectUtil.hasState(frog.states, 3));
        EffectUtil.tickStates(frog.states, 4);               // poison 4
        assertFalse(EffectUtil.hasState(frog.states, 2));
        EffectUtil.changeStates(frog, null, null, new int[] {1}, new byte[] {100});
        // A removal at rate 0 fails, so paralysis stays; at rate 100 it goes.
        EffectUtil.changeStates(frog, new int[] {1}, new byte[] {0}, null, new byte[] {100});
        assertTrue(EffectUtil.hasState(frog.states, 1));
        EffectUtil.changeStates(frog, new int[] {1}, new byte[] {100}, null, new byte[] {100});
        assertFalse(EffectUtil.hasState(frog.states, 1));
        frog.data.setHp(0);
        frog.refresh();
        EffectUtil.changeStates(frog, null, null, new int[] {2}, new byte[] {100});
        assertTrue("the dead take no states", frog.states.isEmpty());
    }

    @Test
    public void escapeOddsFollowSpeed() {
        Combatant[] party = {fighter(actor(1), 0), fighter(actor(2), 0)};
        Combatant[] enemies = {monster(101), monster(102)};
        int fast = 0;
        int slow = 0;
        for (int i = 0; i < 200; i++) {
            // Agilities are set again on each pass because the slow case changes both sides.
            party[0].data.setAgility(200);
            fast += BattleRules.tryEscape(party, enemies) ? 1 : 0;
            party[0].data.setAgility(1);
            enemies[0].data.setAgility(200);
            slow += BattleRules.tryEscape(party, enemies) ? 1 : 0;
            enemies[0].data.setAgility(6);
        }
        // Out of 200 tries, a fast party escapes above 75% of the time and a slow one below 25%.
        assertTrue(fast > 150);
        assertTrue(slow < 50);
    }

    @Test
    public void levelUpsRaiseStatsTeachSkillsAndSurviveALoad() {
        ItemData hero = actor(1);
        Vector messages = new Vector();
        messages.addElement("x");
        new BattleScene(canvas, graphics, new int[] {2});
        hero.setExp(60);
        BattleRules.checkLevelUp(hero, messages);
        assertEquals(3, hero.getLevel());
        // The "x" already there plus 11 lines per level-up: a heading, nine stat lines and a
        // learned skill, as element 11 shows.
        assertEquals(1 + 2 * (1 + 9 + 1), messages.size());
        assertEquals(1, BattleScene.instance.levelUpIndex);
        assertEquals("勇者升級 Lv2", messages.elementAt(1));
        assertEquals("體力最大值+12", messages.elementAt(2));
        assertEquals("習得雷擊", messages.elementAt(11));
        // 60 + 12 for each of the two level-ups.
        assertEquals(84, hero.getMaxHp());
        assertEquals(12, hero.getStrength());
        hero.setExp(100000);
        BattleRules.checkLevelUp(hero, messages);
        assertEquals("max level", 10, hero.getLevel());

        // what a load leaves: skill ids, no max HP or exp; reset rebuilds them from the level
        int[] ids = hero.getSkillIds();
        assertEquals(13, ids[3]);
        // Mimics a load: skills cleared, max HP back to the base 60, and only the skill ids
        // written back.
        hero.getSkills().removeAllElements();
        hero.setMaxHp(60);
        for (int i = 0; i < ids.length; i++) {
            hero.setSkillId(i, ids[i]);
        }
        RPGMIDlet.app.objectList.reset();
        // reset rebuilds max HP for nine level-ups, 60 + 9 * 12 = 168, sets exp to level 10's
        // threshold and rebuilds all four skills.
        assertEquals(60 + 9 * 12, hero.getMaxHp());
        assertEquals(ItemData.expFor(10), hero.getExp());
        assertEquals(4, hero.getSkills().size());
    }
}
