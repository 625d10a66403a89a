import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExitTest {

    @Test
    public void blackSplashThenMidletDestroyed() throws Exception {
        Phone.start();
        Phone.choose((List) Phone.waitFor("Možnosti"), 2);
        Phone.waitFor(null);
        assertEquals(0x000000, Phone.canvasColour());
        for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); i++) {
            Thread.sleep(50);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
