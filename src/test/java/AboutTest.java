/*
 * Opens the second menu entry, checks that the first item of the "O aplikaci" form carries the
 * version text, and that its "Zpět" command leads back to "Možnosti".
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class AboutTest {

    @Test
    public void showsVersionAndReturnsToMenu() throws Exception {
        Phone.start();
        Phone.choose((List) Phone.waitFor("Možnosti"), 1);
        Form about = (Form) Phone.waitFor("O aplikaci");
        assertTrue(((StringItem) about.get(0)).getText().contains("Verze: 1.0.1"));
        Phone.press("Zpět");
        Phone.waitFor("Možnosti");
    }
}
