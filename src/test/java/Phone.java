import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertTrue;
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

    /** Sends the app's HTTP to this port of this machine, as the README's start does with the stand-in. */
    static void proxyTo(int port) {
        // These are JVM-wide system properties, so they hold for every later connection; a
        // separate JVM per test class keeps them from leaking.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Starts the timetable stand-in on a free port, with the app's HTTP pointed at it. */
    static void startTimetable() throws Exception {
        // Port 0 binds any free port, and the port actually bound is read back from the server.
        proxyTo(TimetableServer.start(0, "stubs/timetable.txt").getAddress().getPort());
    }

    /** From the menu, the search form filled in for Monday 14 December 2026 at 6:00. */
    static Form search(String from, String to) throws InterruptedException {
        Form form = openSearch();
        Calendar monday = Calendar.getInstance();
        // Calendar.set leaves the current seconds and milliseconds as they are; only the date,
        // hour and minute are fixed.
        monday.set(2026, Calendar.DECEMBER, 14, 6, 0);
        // Items 0, 2 and 4 are the from field, the to field and the date; items 1, 3 and 5 are
        // choice groups.
        onPhone(() -> {
            ((TextField) form.get(0)).setString(from);
            ((TextField) form.get(2)).setString(to);
            ((DateField) form.get(4)).setDate(monday.getTime());
        });
        return form;
    }

    static Form openSearch() throws InterruptedException {
        choose((List) waitFor("Možnosti"), 0);
        return (Form) waitFor("Vyhledávání");
    }

    /** Waits for "Výsledek" and returns the text it shows. */
    static String result() throws InterruptedException {
        return ((StringItem) ((Form) waitFor("Výsledek")).get(0)).getText();
    }

    /** Waits until the MIDlet is destroyed and the emulator's launcher is back. */
    static void waitForLauncher() throws InterruptedException {
        // At most 100 tries of 50 ms, about 5 s.
        for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); i++) {
            Thread.sleep(50);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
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
        // 200 tries of 50 ms give a screen about 10 s to appear.
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (d != null) {
                seen = d.getTitle();
                // A null title matches only an untitled non-Screen, that is a canvas; an untitled
                // Form never matches.
                if (title == null ? seen == null && !(d instanceof Screen) : title.equals(seen)) {
                    return d;
                }
            }
            Thread.sleep(50);
        }
        // fail throws, so the return below is never reached.
        fail("expected the screen \"" + title + "\", the current one is \"" + seen + "\"");
        return null;
    }

    /** Does what a user does on the phone's event thread, as the phone's keys do. */
    static void onPhone(Runnable action) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the action behind pending events, so it does not race the emulator's
        // own UI work.
        display().getDisplay().callSerially(() -> {
            try {
                action.run();
            } finally {
                // The latch is counted down even when the action throws, so the wait ends at once
                // instead of timing out.
                done.countDown();
            }
        });
        if (!done.await(5, TimeUnit.SECONDS)) {
            fail("the phone did not take the action");
        }
    }

    static void press(String label) throws InterruptedException {
        // The screen is taken first, so the command goes to the screen whose commands are listed.
        Displayable d = current();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            // The first command with this label wins.
            if (c.getLabel().equals(label)) {
                onPhone(() -> display().commandAction(c, d));
                return;
            }
        }
        fail("no command \"" + label + "\" on \"" + d.getTitle() + "\"");
    }

    static void choose(List list, int index) throws InterruptedException {
        onPhone(() -> {
            list.setSelectedIndex(index, true);
            // setSelectedIndex fires no command by itself; an implicit list sends SELECT_COMMAND
            // when an item is chosen.
            display().commandAction(List.SELECT_COMMAND, list);
        });
    }

    /** The colour of the top left pixel of the current canvas. */
    static int canvasColour() {
        Canvas canvas = (Canvas) current();
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // Paints the current screen into an off-screen image of the canvas size.
        display().paint(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // The mask drops the alpha byte and leaves 0xRRGGBB; for example, opaque blue 0xff0000ff
        // gives 0x0000ff.
        return pixel[0] & 0xffffff;
    }
}
