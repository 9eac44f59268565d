package unnamed;

/** One step of a move route. */
public final class Command {
    int type;
    int arg1;
    int arg2;
    int waitMs;
}
