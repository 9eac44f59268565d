package unnamed;

/** One command of a troop event. */
public final class BattleCommand {
    int type;
    BattleScene scene;
    int actorId;
    boolean all;
    int amount;
    int enemyIndex;
    boolean increase;
    int newActorId;
    int skillId;
    int stat;
    int stateId;

    final boolean isPending() { return false; }
    final void setPending(boolean pending) { }
    final void changeSwitch() { }
    final void changeVariable() { }
    final void changeGold() { }
    final void changeItems() { }
    final void changeHp() { }
    final void changeMp() { }
    final void showMessage() { }
    final void playSound() { }
    final void changeEnemyHp() { }
    final void showAnimation() { }
    final void changeMusic() { }
    final void waitFrames() { }
}
