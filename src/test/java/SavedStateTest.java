/*
 * Fills the search form with stops, both stop kinds and the transfer choice, searches, quits
 * through "Konec" and restarts the MIDlet in the same emulator, then checks that the form comes
 * back with the text and choices it had.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SavedStateTest {

    @Test
    public void searchedStopsKindsAndTransferComeBackAfterRestart() throws Exception {
        Phone.startTimetable();
        Phone.start();
        Form form = Phone.search("Borovina", "Brno, Zv");
        // Items 1 and 3 follow the two stop fields, and item 5 follows the date.
        Phone.onPhone(() -> {
            ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
            ((ChoiceGroup) form.get(3)).setSelectedIndex(2, true);
            ((ChoiceGroup) form.get(5)).setSelectedIndex(0, true);
        });
        Phone.press("Vyhledat");
        String result = Phone.result();
        assertTrue(result, result.contains("Třebíč, Borovina - Brno, Zvonařka\n06:05 - 07:45 linka 340"));
        Phone.press("OK");
        Phone.waitFor("Vyhledávání");
        Phone.press("Zpět");
        // The third entry is "Konec", so the MIDlet is destroyed before the restart.
        Phone.choose((List) Phone.waitFor("Možnosti"), 2);
        Phone.waitForLauncher();

        // the phone starts the app again: the same record store, fresh statics
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Form again = Phone.openSearch();
        assertEquals("Borovina", ((TextField) again.get(0)).getString());
        assertEquals(1, ((ChoiceGroup) again.get(1)).getSelectedIndex());
        assertEquals("Brno, Zv", ((TextField) again.get(2)).getString());
        assertEquals(2, ((ChoiceGroup) again.get(3)).getSelectedIndex());
        assertTrue(((ChoiceGroup) again.get(5)).isSelected(0));
    }
}
