/*
 * MIDlet entry point. startApp loads settings and icons, builds the main menu and shows the start
 * splash, which then hands over to the menu. The static instance lets any screen end the
 * application through shutdown.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Autobusy extends MIDlet {

    private static Autobusy inst = null;
    MainMenu menu;

    public Autobusy() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void pauseApp() {
    }

    /**
     * inst is set in startApp, so this needs startApp to have run.
     */
    public static void shutdown() {
        inst.destroyApp(true);
        inst = null;
    }

    public void startApp() {
        Display display;

        display = Display.getDisplay(this);
        inst = this;
        AppStorage.loadImages(display.numColors(), this);

        menu = new MainMenu("Možnosti");
        menu.init(display, this);
        new SplashCanvas(display, menu, this);
    }
}
