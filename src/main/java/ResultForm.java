import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

class ResultForm extends HttpRequestForm {

    Display screenDisplay;
    Displayable sourceForm;
    Displayable fallbackScreen;
    String requestUrl;
    String requestBody;
    boolean progressEnabled;

    ResultForm(Display display, Displayable previousForm, Displayable fallbackForm, String url, String body, boolean showProgress, String cookie) {
        super(display, previousForm, fallbackForm, url, body, showProgress, cookie);
        this.screenDisplay = display;
        this.sourceForm = previousForm;
        this.fallbackScreen = fallbackForm;
        this.requestUrl = url;
        this.requestBody = body;
        this.progressEnabled = showProgress;
        setCommandListener(this);
    }

    public void showResponse(ByteArrayOutputStream responseBuffer) {

        byte[] rawBytes;
        int rawLength;
        String decodedText;
        String errorMessage;

        rawBytes = responseBuffer.toByteArray();
        rawLength = rawBytes.length;
        decodedText = decodeUtf(rawBytes, 0);

        errorMessage = ((SearchForm)sourceForm).handleResponse(new StringBuffer(decodedText));
        if (errorMessage != null) {
            setTitle("Výsledek");
            append(errorMessage);
            addCommand(okCommand);
            screenDisplay.setCurrent(this);
        } else {
            screenDisplay.setCurrent(sourceForm);
        }
    }
}
