import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.fail;

/**
 * Runs Autobusy in headless MicroEmulator and works its screens as a user does.
 * One start a JVM: surefire forks one for each test class.
 */
class Phone {

    static void start() {
        start("device.xml");
    }

    /** Starts the MIDlet on a device of org/microemu/device/default/ (the test's own ones extend it). */
    static void start(String device) {
        // A phone always has these; the headless mode skips the configuration that sets them.
        MIDletSystemProperties.setProperty("microedition.profiles", "MIDP-2.0");
        MIDletSystemProperties.setProperty("microedition.configuration", "CLDC-1.1");
        Headless.main(new String[] {"--device", "org/microemu/device/default/" + device, "Autobusy"});
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits for the screen with this title (null: a canvas) and returns it. */
    static Displayable waitFor(String title) throws InterruptedException {
        String seen = null;
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (d != null) {
                seen = d.getTitle();
                if (title == null ? seen == null && !(d instanceof javax.microedition.lcdui.Screen) : title.equals(seen)) {
                    return d;
                }
            }
            Thread.sleep(50);
        }
        fail("expected the screen \"" + title + "\", the current one is \"" + seen + "\"");
        return null;
    }

    static void press(String label) {
        Displayable d = current();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        fail("no command \"" + label + "\" on \"" + d.getTitle() + "\"");
    }

    static void choose(List list, int index) {
        list.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, list);
    }

    /** The colour of the top left pixel of the current canvas. */
    static int canvasColour() {
        Canvas canvas = (Canvas) current();
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        display().paint(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0] & 0xffffff;
    }
}
