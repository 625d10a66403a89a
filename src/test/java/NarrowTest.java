/*
 * Searches with a prefix that fits several stops, picks one on the "Upřesněte stanici" form and
 * checks its result, then checks that the typed text survives and that each "Zpět" steps back one
 * screen.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NarrowTest {

    @Test
    public void chosenStopIsSearchedByIdAndZpetStepsBack() throws Exception {
        Phone.startTimetable();
        Phone.start();
        Phone.search("třebíč", "Brno");
        Phone.press("Vyhledat");
        Form narrow = (Form) Phone.waitFor("Upřesněte stanici");
        ChoiceGroup from = (ChoiceGroup) narrow.get(0);
        // The timetable matches "třebíč" to three stops but "Brno" to one, which is shown as plain
        // text rather than a choice.
        assertEquals(3, from.size());
        assertEquals("Třebíč, Borovina", from.getString(1));
        assertEquals("Brno, Zvonařka", ((StringItem) narrow.get(1)).getText());
        // Selection changes go through the phone's event thread, as a key press would.
        Phone.onPhone(() -> from.setSelectedIndex(1, true));
        Phone.press("Vyhledat");
        String result = Phone.result();
        assertTrue(result, result.contains("Třebíč, Borovina - Brno, Zvonařka\n06:05 - 07:45 linka 340\n"));
        Phone.press("OK");
        Form form = (Form) Phone.waitFor("Vyhledávání");
        assertEquals("třebíč", ((TextField) form.get(0)).getString());

        Phone.press("Vyhledat");
        Phone.waitFor("Upřesněte stanici");
        Phone.press("Zpět");
        assertTrue(((Form) Phone.waitFor("Vyhledávání")).get(0) instanceof TextField);
        Phone.press("Zpět");
        Phone.waitFor("Možnosti");
    }
}
