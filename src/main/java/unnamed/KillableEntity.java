package unnamed;

/** One page of an event. */
public final class KillableEntity {
    final boolean update(boolean bonusMode) {
        return false;
    }
}
