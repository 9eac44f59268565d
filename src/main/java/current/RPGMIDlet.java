package current;

import javax.microedition.midlet.MIDlet;

import unnamed.TitleCanvas;

/**
 * The program's start: sets the shared static before the title is built, then runs the title on
 * its own thread.
 */
public final class RPGMIDlet extends MIDlet {

    public static RPGMIDlet app;
    public GameState gameState;
    public ObjectList objectList;
    private Thread titleThread;

    public RPGMIDlet() {
        app = this;
    }

    protected void startApp() {
        if (titleThread == null) {
            titleThread = new Thread(new TitleCanvas());
            titleThread.start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
