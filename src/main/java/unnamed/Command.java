package unnamed;

/**
 * One step of a move route (EventRunner): type 0-16, arg1/arg2 the cell of a moveTo (9) or the
 * speed (15) / sheet number (16) in arg1, waitMs the pause of a wait (10).
 */
public final class Command {
    int type;
    int arg1;
    int arg2;
    int waitMs;
}
