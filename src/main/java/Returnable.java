/*
 * Screens that others can return to by calling goBack.
 */
import javax.microedition.lcdui.CommandListener;

interface Returnable extends CommandListener {

    void goBack();
}
