/*
 * Searches from "Brno" to "Náměšť" on the fixed Monday at 6:00, expects the exact result text,
 * then returns to the form with "OK".
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SearchTest {

    @Test
    public void showsTheTimetablesConnectionThenOkReturnsToForm() throws Exception {
        Phone.startTimetable();
        Phone.start();
        Phone.search("Brno", "Náměšť");
        Phone.press("Vyhledat");
        assertEquals("Spojení 14.12.2026\nBrno, Zvonařka - Náměšť n. Osl., nám.\n15:00 - 15:50 linka 342\n",
                Phone.result());
        Phone.press("OK");
        Phone.waitFor("Vyhledávání");
    }
}
