/*
 * Picks "Konec" from the menu, expects an untitled canvas whose top left pixel is black, then
 * waits for the emulator's launcher to take over.
 */
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ExitTest {

    @Test
    public void blackSplashThenMidletDestroyed() throws Exception {
        Phone.start();
        Phone.choose((List) Phone.waitFor("Možnosti"), 2);
        Phone.waitFor(null);
        assertEquals(0x000000, Phone.canvasColour());
        Phone.waitForLauncher();
    }
}
