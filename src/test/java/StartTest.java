/*
 * Expects an untitled canvas painted blue at its top left, then the "Možnosti" menu with its three
 * entries in order, each with a 16 pixel wide icon.
 */
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {

    @Test
    public void blueSplashThenMenuWithIcons() throws Exception {
        Phone.start();
        Phone.waitFor(null);
        assertEquals(0x0000ff, Phone.canvasColour());
        List menu = (List) Phone.waitFor("Možnosti");
        String[] items = {"Vyhledávání", "O aplikaci", "Konec"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getString(i));
            assertEquals(16, menu.getImage(i).getWidth());
        }
    }
}
