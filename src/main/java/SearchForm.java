/*
 * Collects the stops, date and transfer option for a connection search and posts them as form data
 * through ResultForm. The search runs in two rounds. First the typed names are sent. If the reply
 * lists candidate stops, handleResponse parses them into id arrays and rebuilds the form with
 * labels or choice lists, and the next search sends the chosen ids instead. fromCount and toCount
 * carry this round state between calls and steer buildForm, commandAction and the back command.
 */
import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class SearchForm extends Form implements Returnable {

    private Command okCommand = new Command("OK", Command.OK, 0);
    private Command searchCommand = new Command("Vyhledat", Command.OK, 0);
    private Command backCommand = new Command("Zpět", Command.BACK, 1);
    /**
     * The screen that the back command returns to outside the selection round.
     */
    private Returnable navigator;
    private Display display;
    TextField fromField = new TextField("Odkud:", "", 64, TextField.ANY);
    TextField toField = new TextField("Kam:", "", 64, TextField.ANY);
    ChoiceGroup fromChoices = new ChoiceGroup("Odkud:", ChoiceGroup.EXCLUSIVE);
    ChoiceGroup toChoices = new ChoiceGroup("Kam:", ChoiceGroup.EXCLUSIVE);
    StringItem fromLabel = new StringItem("Odkud:", "");
    StringItem toLabel = new StringItem("Kam:", "");
    DateField dateField = new DateField("Kdy:", DateField.DATE_TIME);
    ChoiceGroup fromStopTypes = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE,
            StopLabels.stopTypes, null);
    ChoiceGroup toStopTypes = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE,
            StopLabels.stopTypes, null);
    ChoiceGroup transferChoice = new ChoiceGroup(null, ChoiceGroup.MULTIPLE,
            StopLabels.transferOptions, null);
    /**
     * Cursor into the reply for nextToken. parseResponse resets it for each reply.
     */
    int parsePos;
    /**
     * 0 means free-text entry, 1 means a single matching stop shown as a label, and more than one
     * means a choice list. After parsing, fromIds and toIds have exactly these lengths.
     */
    int fromCount = 0;
    int toCount = 0;
    int[] fromIds = null;
    int[] toIds = null;

    public SearchForm(String title) {
        super(title);
    }

    /**
     * Must be called before any command can arrive, since goBack and commandAction use display and
     * navigator.
     */
    public void start(Display display, Returnable navigator) {
        this.navigator = navigator;
        this.display = display;
        this.goBack();
    }

    public void goBack() {
        setCommandListener(this);
        display.setCurrent(this);
    }

    /**
     * Replaces every occurrence of ch with the given string, so "a b" with ' ' and "%2b" becomes
     * "a%2bb".
     */
    String replaceChar(String text, char ch, String replacement) {
        StringBuffer result = new StringBuffer();
        int length = text.length();
        for (int index = 0; index < length; index++) {
            char current = text.charAt(index);
            if (current == ch) {
                result.append(replacement);
            } else {
                result.append(current);
            }
        }
        return result.toString();
    }

    public void commandAction(Command c, Displayable d) {

        String body;
        Calendar calendar;
        String fromValue;
        String toValue;
        int sockType;

        if (c == searchCommand) {
            AppStorage.fromStop = fromField.getString();
            AppStorage.fromListIndex = fromStopTypes.getSelectedIndex();

            AppStorage.toStop = toField.getString();
            AppStorage.toListIndex = toStopTypes.getSelectedIndex();

            AppStorage.travelDate = dateField.getDate();
            AppStorage.transferFlag = transferChoice.isSelected(0) ? 1 : 0;

            // Free-text search first; once stops were narrowed down, their ids are sent instead.
            sockType = (fromCount == 0) ? 0 : 1;
            if (sockType == 0) {
                fromValue = AppStorage.fromStop;
                toValue = AppStorage.toStop;

                // Only the free-text values are saved; ids sent in the second round are not
                // stored.
                AppStorage.saveState();
            } else {
                // With a single candidate its id sits at index 0. With several, the selected
                // choice index maps into the id array, because parseResponse appends choices in
                // the same order as the ids.
                fromValue = String.valueOf(fromIds[(fromCount == 1) ? 0 : fromChoices.getSelectedIndex()]);
                toValue = String.valueOf(toIds[(toCount == 1) ? 0 : toChoices.getSelectedIndex()]);
            }

            calendar = Calendar.getInstance();
            calendar.setTime(AppStorage.travelDate);

            // Calendar months start at 0, so MONTH 2 is sent as Month=3. Minutes are not
            // zero-padded, so minute 7 is sent as TimeMM=7. FromVList and ToVList carry the stop
            // type indexes.
            body = "From=".concat(replaceChar(fromValue, ' ', "%2b")).concat("&FromVList=").concat(String.valueOf(AppStorage.fromListIndex)).concat("&To=").concat(replaceChar(toValue, ' ', "%2b")).concat("&ToVList=").concat(String.valueOf(AppStorage.toListIndex)).concat("&Day=").concat(String.valueOf(calendar.get(Calendar.DATE))).concat("&Month=").concat(String.valueOf(calendar.get(Calendar.MONTH) + 1)).concat("&Year=").concat(String.valueOf(calendar.get(Calendar.YEAR))).concat("&TimeHH=").concat(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))).concat("&TimeMM=").concat(String.valueOf(calendar.get(Calendar.MINUTE))).concat("&Prestup=").concat(String.valueOf(AppStorage.transferFlag)).concat("&TypSock=").concat(String.valueOf(sockType));
            // This form is both the success and the error target. ResultForm calls handleResponse
            // on it with the decoded reply.
            new ResultForm(display, this, this, "http://timetable.example/autobusy1.php", body, false, null);
        } else if (c == backCommand && (fromCount > 1 || toCount > 1)) {
            handleResponse(new StringBuffer(" "));
        } else {
            navigator.goBack();
        }
    }

    /**
     * Expects an empty form, since handleResponse clears it first. The layout for each end follows
     * its count. Restoring the saved list indexes requires them to lie within the three stop
     * types.
     */
    public void buildForm() {

        if (fromCount == 0) {
            fromField.setString(AppStorage.fromStop);
            append(fromField);

            fromStopTypes.setSelectedIndex(AppStorage.fromListIndex, true);
            append(fromStopTypes);
        } else if (fromCount == 1) {
            append(fromLabel);
        } else {
            append(fromChoices);
        }

        if (toCount == 0) {
            toField.setString(AppStorage.toStop);
            append(toField);

            toStopTypes.setSelectedIndex(AppStorage.toListIndex, true);
            append(toStopTypes);
        } else if (toCount == 1) {
            append(toLabel);
        } else {
            append(toChoices);
        }

        if (fromCount == 0) {
            setTitle("Vyhledávání");
        } else if (fromCount == 1 || toCount == 1) {
            setTitle("Upřesněte stanici");
        } else {
            setTitle("Upřesněte stanice");
        }

        // travelDate lives only in memory, so a date chosen earlier in the same run is kept.
        dateField.setDate(AppStorage.travelDate);
        append(dateField);

        transferChoice.setSelectedIndex(0, AppStorage.transferFlag != 0);
        append(transferChoice);
        addCommand(searchCommand);
        addCommand(backCommand);
    }

    /**
     * Collects characters above space from parsePos, then steps over exactly one separator. For
     * example, "2 1" yields "2" and then "1". Two separators in a row give an empty token, and at
     * the end of the buffer an empty string is returned.
     */
    private String nextToken(StringBuffer buffer) {
        int bufferLength;
        StringBuffer token;
        char current;

        bufferLength = buffer.length();
        token = new StringBuffer();
        while (parsePos < bufferLength && (current = buffer.charAt(parsePos)) > ' ') {
            token.append(current);
            parsePos++;
        }
        parsePos++;
        return token.toString();
    }

    // Response layout after the leading zero byte: from count, to count, then id/name pairs.
    private void parseResponse(StringBuffer responseBuffer) {
        String code;
        String label;

        // Position 0 holds the zero char that marks a list reply.
        parsePos = 1;
        fromCount = Integer.parseInt(nextToken(responseBuffer));
        toCount = Integer.parseInt(nextToken(responseBuffer));
        fromIds = new int[fromCount];

        int i;
        for (i = 0; i < fromCount; i++) {
            code = nextToken(responseBuffer);
            label = nextToken(responseBuffer).replace('+', ' ');
            fromIds[i] = Integer.parseInt(code);

            if (fromCount > 1) {
                fromChoices.append(label, null);
            } else {
                fromLabel.setText(label);
            }
        }

        toIds = new int[toCount];

        for (i = 0; i < toCount; i++) {
            code = nextToken(responseBuffer);
            label = nextToken(responseBuffer).replace('+', ' ');
            toIds[i] = Integer.parseInt(code);

            if (toCount > 1) {
                toChoices.append(label, null);
            } else {
                toLabel.setText(label);
            }
        }
    }

    /**
     * Clears every item, then rebuilds. A buffer starting with char 0 is a stop list and returns
     * null. Anything else, including an empty buffer, is treated as a message: it resets to
     * free-text entry with emptied choice lists and is returned for display.
     */
    public String handleResponse(StringBuffer responseBuffer) {
        String message;

        for (int i = this.size() - 1; i >= 0; i--) {
            this.delete(i);
        }

        if (responseBuffer.length() > 0 && responseBuffer.charAt(0) == 0) {
            parseResponse(responseBuffer);
            buildForm();
            return null;
        } else {
            message = responseBuffer.toString();
            fromCount = 0;
            toCount = 0;
            for (int i = fromChoices.size() - 1; i >= 0; i--) {
                fromChoices.delete(i);
            }
            for (int i = toChoices.size() - 1; i >= 0; i--) {
                toChoices.delete(i);
            }
            buildForm();
            return message;
        }
    }

    /**
     * Only the back command is added. Since fromCount stays 0, that command leads to
     * navigator.goBack.
     */
    public void showAbout() {
        append("Vyhledávání autobusových spojení.\n \nVerze: 1.0.1");
        addCommand(backCommand);
    }
}
