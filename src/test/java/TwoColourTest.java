/*
 * Starts on a device that reports two colours and checks that the menu then loads the alternative
 * icon set for every entry.
 */
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TwoColourTest {

    @Test
    public void loadsAlternativeIcons() throws Exception {
        Phone.start("two-colour.xml");
        assertEquals(2, Phone.display().getDisplay().numColors());
        List menu = (List) Phone.waitFor("Možnosti");
        for (int i = 0; i < menu.size(); i++) {
            // the two-colour placeholders (/_*.png) are 12 pixels wide, the others 16
            assertEquals(12, menu.getImage(i).getWidth());
        }
    }
}
