package unnamed;

import java.util.Vector;

/** The event interpreter: runs a list of event commands. */
public final class Flags {

    final void runActions(Vector commands) {
    }

    final void runBranch(Vector commands) {
    }
}
