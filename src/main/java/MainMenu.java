/*
 * Main list of the application. init fills its entries with icons from AppStorage.images.
 * Selecting an entry opens a new SearchForm for the search or the about text, or an exit
 * SplashCanvas. Each SearchForm gets this menu as its Returnable, so its back command leads here.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements Returnable {

    private Display display;
    private Autobusy midlet;

    public MainMenu(String title) {
        super(title, List.IMPLICIT);
        setCommandListener(this);
    }

    /**
     * Called from a SearchForm to show the menu again.
     */
    public void goBack() {
        display.setCurrent(this);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        SearchForm form;

        if (c == List.SELECT_COMMAND) {
            // Indexes follow the append order in init: 0 opens the search form, 1 the about text,
            // 2 the exit splash.
            switch (getSelectedIndex()) {
                case 0:
                    form = new SearchForm("Vyhledávání");
                    form.buildForm();
                    form.start(display, this);

                    break;

                case 1:
                    form = new SearchForm("O aplikaci");
                    form.showAbout();
                    form.start(display, this);

                    break;

                case 2:
                    // A null next screen makes the splash end the application when it finishes.
                    new SplashCanvas(display, null, midlet);

                default:
                    break;
            }
        }
    }

    /**
     * Must run before any selection, because commandAction uses display and midlet.
     */
    public void init(Display display, Autobusy midlet) {
        this.display = display;
        this.midlet = midlet;
        append("Vyhledávání", AppStorage.images[0]);
        append("O aplikaci", AppStorage.images[1]);
        append("Konec", AppStorage.images[2]);
        setCommandListener(this);
    }
}
