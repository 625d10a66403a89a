/*
 * Request form for a stop search whose reply is handed to the SearchForm that started it. If
 * handleResponse returns a message, the message is shown here with OK. Otherwise the rebuilt
 * search form is shown directly.
 */
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

class ResultForm extends HttpRequestForm {

    ResultForm(Display display, Displayable searchForm, Displayable errorScreen, String url, String body, boolean showProgress, String cookie) {
        super(display, searchForm, errorScreen, url, body, showProgress, cookie);
        setCommandListener(this);
    }

    public void showResponse(ByteArrayOutputStream responseBuffer) {

        String decodedText;
        String errorMessage;

        decodedText = decodeUtf(responseBuffer.toByteArray(), 0);

        // searchForm must be a SearchForm, or this cast throws.
        errorMessage = ((SearchForm)searchForm).handleResponse(new StringBuffer(decodedText));
        if (errorMessage != null) {
            setTitle("Výsledek");
            append(errorMessage);
            addCommand(okCommand);
            display.setCurrent(this);
        } else {
            display.setCurrent(searchForm);
        }
    }
}
