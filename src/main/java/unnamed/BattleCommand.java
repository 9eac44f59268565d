package unnamed;

import current.RPGMIDlet;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One command of a troop event. BattleScene runs types 0, 4, 5, 9, 12, 13, 16-19, 23 and 24
 * itself and hands the others to the methods here. index is the switch, variable or item a
 * command changes; text is the message, sound or music it shows or plays; amount is also the
 * animation id and the frames waited.
 */
public final class BattleCommand {
    int type;
    BattleScene scene;
    int actorId;
    boolean all;
    int amount;
    int enemyIndex;
    boolean increase;
    int newActorId;
    String skillId;
    int stat;
    int stateId;
    int index;
    String text;

    private boolean pending = true;
    private static Player sound;

    final boolean isPending() {
        return pending;
    }

    final void setPending(boolean pending) {
        this.pending = pending;
    }

    /** The amount with its sign: negative unless increase. */
    private int signed() {
        return increase ? amount : -amount;
    }

    final void changeSwitch() {
        Game.instance.progress.switches[index] = increase;
    }

    final void changeVariable() {
        Game.instance.progress.counters[index] += signed();
    }

    final void changeGold() {
        RPGMIDlet.app.gameState.addGold(signed());
    }

    final void changeItems() {
        if (increase) {
            scene.inventory.addItem(index, amount);
        } else {
            scene.inventory.removeItem(index, amount);
        }
    }

    /** HP of the party member actorId, or of all members, within 0..max HP. */
    final void changeHp() {
        for (int i = 0; i < scene.partyCount; i++) {
            Combatant member = scene.party[i];
            if (all || member.data.id == actorId) {
                member.data.setHp(Math.max(0, Math.min(member.data.getHp() + signed(), member.getMaxHp())));
                member.refresh();
            }
        }
    }

    final void changeMp() {
        for (int i = 0; i < scene.partyCount; i++) {
            Combatant member = scene.party[i];
            if (all || member.data.id == actorId) {
                member.data.setMp(Math.max(0, Math.min(member.data.getMp() + signed(), member.getMaxMp())));
            }
        }
    }

    /** HP of enemy enemyIndex, or of all enemies on the field; one that falls leaves the field. */
    final void changeEnemyHp() {
        for (int i = 0; i < scene.enemyCount; i++) {
            Combatant enemy = scene.enemies[i];
            if ((all || i == enemyIndex) && enemy.getStatus() != 2 && enemy.figure.visible) {
                enemy.data.setHp(Math.max(0, Math.min(enemy.data.getHp() + signed(), enemy.getMaxHp())));
                enemy.refresh();
                if (enemy.getStatus() == 2) {
                    enemy.figure.visible = false;
                }
            }
        }
    }

    /** Shows text on the top bar for two seconds, or until a key after the first few frames. */
    final void showMessage() {
        for (int frame = 0; frame < 60; frame++) {
            scene.render();
            scene.graphics.setColor(0xffffff);
            scene.graphics.drawString(text, Layout.textPos[2], Layout.textPos[3], 17);
            scene.canvas.flushGraphics();
            TitleCanvas.sleep(33);
            if (frame > 5 && scene.canvas.getKeyStates() != 0) {
                break;
            }
        }
    }

    final void playSound() {
        if (sound != null) {
            sound.close();
        }
        sound = play(text, 1);
    }

    /** Plays animation amount over enemy enemyIndex, or over all enemies on the field. */
    final void showAnimation() {
        Animation animation = Animation.load(amount);
        if (animation == null) {
            return;
        }
        Level2[] figures = new Level2[scene.enemyCount + scene.partyCount];
        for (int i = 0; i < figures.length; i++) {
            Combatant c = i < scene.enemyCount ? scene.enemies[i] : scene.party[i - scene.enemyCount];
            Level2 figure = c.figure;
            figure.setCenter(c.getX() + figure.width / 2, c.getY() + figure.height / 2);
            figure.acting = false;
            figure.targeted = i < scene.enemyCount && (all || i == enemyIndex) && figure.visible;
            figure.showHit = figure.targeted;
            figures[i] = figure;
        }
        animation.setSprites(figures);
        animation.render(scene.canvas, scene.graphics, scene);
        for (int i = 0; i < figures.length; i++) {
            figures[i].targeted = false;
            figures[i].showHit = false;
        }
    }

    /** The battle music becomes text, looping. */
    final void changeMusic() {
        if (scene.bgm != null) {
            scene.bgm.close();
        }
        scene.bgm = play(text, -1);
    }

    /** Lets amount frames of the battle pass. */
    final void waitFrames() {
        for (int frame = 0; frame < amount; frame++) {
            scene.render();
            scene.canvas.flushGraphics();
            TitleCanvas.sleep(33);
        }
    }

    /** A started player for /sound/name, or null while music is off or the file is missing. */
    private static Player play(String name, int loops) {
        if (!SoundConfig.musicOn) {
            return null;
        }
        try {
            InputStream in = BattleCommand.class.getResourceAsStream(new StringBuffer().append("/sound/")
                    .append(name).toString());
            if (in == null) {
                return null;
            }
            Player player = Manager.createPlayer(in, "audio/midi");
            player.prefetch();
            player.setLoopCount(loops);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(SoundConfig.volume());
            }
            player.start();
            return player;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
