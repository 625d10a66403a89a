/*
 * Sends one HTTP request on its own thread and shows the outcome on the form itself. The
 * constructor shows a waiting form and starts run. run posts the body when it is non-empty and
 * reads the response a byte at a time into a buffer while a progress form is shown. It then calls
 * showResponse on success or showError otherwise. Subclasses override showResponse to interpret
 * the reply. The single command added at that point clears the helper forms and returns to
 * searchForm or errorScreen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

class HttpRequestForm extends Form implements Runnable, CommandListener {

    /**
     * okCommand is added after a response and backCommand after an error. commandAction treats
     * both alike and picks the next screen from succeeded.
     */
    Command okCommand = new Command("OK", Command.OK, 0);
    Command backCommand = new Command("Zpět", Command.BACK, 1);

    Display display;
    Displayable searchForm;
    Displayable errorScreen;
    String url;
    String body;
    boolean showProgress;
    /**
     * Sent as the Cookie header when posting. It is replaced by the name=value part of any
     * Set-Cookie header on a 200 response.
     */
    String cookie;

    HttpConnection connection = null;
    InputStream input = null;
    OutputStream output = null;

    Gauge progressGauge = new Gauge("Probíhá...", false, 100, 0);
    Form responseForm = new Form("Komunikace");
    Form waitForm = new Form("Komunikace");

    /**
     * Set only after a 200 response body has been read. It chooses the display path at the end of
     * run and the target screen in commandAction.
     */
    boolean succeeded = false;

    // Prepends a two-byte length so the raw bytes can be read back with readUTF.
    public String decodeUtf(byte[] data, int offset) {
        // The length goes high byte first, as readUTF expects; for example, 300 bytes gives prefix
        // bytes 1 and 44. The data from offset must fit in 65535 bytes. Bytes that are not valid
        // modified UTF-8 make readUTF throw, and an empty string is then returned.
        DataInputStream reader;
        int length;
        byte[] prefixed;
        String decoded = "";

        try {
            length = data.length - offset;
            prefixed = new byte[2 + length];
            prefixed[0] = (byte) ((length >> 8) & 0xFF);
            prefixed[1] = (byte) (length & 0xFF);
            System.arraycopy(data, offset, prefixed, 2, length);
            reader = new DataInputStream(new ByteArrayInputStream(prefixed));
            decoded = reader.readUTF();
            reader.close();
        } catch (Exception ex) {
        }
        return decoded;
    }

    /**
     * By default the decoded body is appended as plain text. ResultForm overrides this to parse
     * it.
     */
    public void showResponse(ByteArrayOutputStream responseBuffer) {
        append(decodeUtf(responseBuffer.toByteArray(), 0));
        addCommand(okCommand);
        display.setCurrent(this);
    }

    public void showError(String errorMessage) {
        append(errorMessage);
        addCommand(backCommand);
        display.setCurrent(this);
    }

    /**
     * The request starts as soon as the form is built, so constructing it is all a caller does.
     */
    HttpRequestForm(Display display, Displayable searchForm, Displayable errorScreen, String url, String body, boolean showProgress, String cookie) {
        super("Výsledek");
        setCommandListener(this);
        this.display = display;
        this.searchForm = searchForm;
        this.errorScreen = errorScreen;
        this.url = url;
        this.body = body;
        this.showProgress = showProgress;
        this.cookie = cookie;

        waitForm.append("Navazování spojení...");
        display.setCurrent(waitForm);

        new Thread(this).start();
    }

    /**
     * Drops the helper forms so they can be collected. Either command lands here, and succeeded
     * picks searchForm or errorScreen.
     */
    public void commandAction(Command c, Displayable d) {
        waitForm = null;
        responseForm = null;
        progressGauge = null;
        Runtime.getRuntime().gc();
        display.setCurrent(succeeded ? searchForm : errorScreen);
    }

    /**
     * Closes and clears whichever resources are open. An IOException from any of them is ignored.
     */
    private void closeConnection() {
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }
            if (input != null) {
                input.close();
                input = null;
            }
        } catch (IOException ex) {
        }
    }

    public void run() {

        DataOutputStream writer;
        int contentLength;
        byte[] chunk;
        long marker;
        int semicolon;

        ByteArrayOutputStream responseBuffer = null;
        int completed = 0;
        int totalRead = 0;
        int responseCode;
        String errors = "";

        try {
            Runtime.getRuntime().gc();
            connection = (HttpConnection) Connector.open(url);

            // An empty body keeps the HttpConnection default method, GET, with no cookie or extra
            // headers. Only a non-empty body is posted.
            if (body.length() > 0) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                if (cookie != null) {
                    connection.setRequestProperty("Cookie", cookie);
                }

                String configuration = System.getProperty("microedition.configuration");
                String profile = System.getProperty("microedition.profiles");
                // Keeps only the first profile when several are listed, so "MIDP-2.0 MIDP-1.0"
                // becomes "MIDP-2.0".
                int spacePos = profile.indexOf(' ');
                if (spacePos != -1) {
                    profile = profile.substring(0, spacePos);
                }
                String platform = System.getProperty("microedition.platform");
                String userAgent = "Profile/" + profile + " " +
                        "Configuration/" + configuration + " " +
                        "Platform/" + platform;
                connection.setRequestProperty("User-Agent", userAgent);

                // writeUTF produces the body as modified UTF-8. It throws if the encoding exceeds
                // 65535 bytes, which lands in the catch below.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                writer = new DataOutputStream(baos);
                writer.writeUTF(body);
                byte[] fullBytes = baos.toByteArray();
                output = connection.openOutputStream();
                // Skip the two-byte length written by writeUTF.
                output.write(fullBytes, 2, fullBytes.length - 2);
                output.close();
                writer.close();
                writer = null;
                baos = null;
            }

            responseCode = connection.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                // Only the part before the first ';' is kept, so "id=7; path=/" becomes "id=7". A
                // header that starts with ';' is kept whole.
                String cookieValue = connection.getHeaderField("set-cookie");
                if (cookieValue != null) {
                    cookie = cookieValue;
                    semicolon = cookie.indexOf(';');
                    if (semicolon > 0) {
                        cookie = cookie.substring(0, semicolon);
                    }
                }
                // An unknown length (-1) allows up to 32768 bytes and starts with a small buffer.
                // A known length sizes the buffer exactly and caps the loop at that count.
                contentLength = (int) connection.getLength();
                if (contentLength == -1) {
                    contentLength = 1024 * 32;
                    responseBuffer = new ByteArrayOutputStream(1000);
                } else {
                    responseBuffer = new ByteArrayOutputStream(contentLength);
                }
                input = connection.openInputStream();

                if (showProgress) {
                    // The gauge maximum is the declared length, or 32768 when the length is
                    // unknown.
                    progressGauge.setMaxValue(contentLength);
                    responseForm.append(progressGauge);
                } else {
                    responseForm.append("Probíhá...");
                }

                display.setCurrent(responseForm);
                marker = System.currentTimeMillis();

                chunk = new byte[1];
                // contentLength counts down the bytes still allowed, so reading stops at the
                // declared length, at the cap, or at end of stream, whichever comes first. The
                // gauge is updated at most about every 200 ms.
                while ((contentLength--) > 0 && input.read(chunk, 0, 1) == 1) {
                    responseBuffer.write(chunk[0]);
                    totalRead++;
                    if (showProgress && (System.currentTimeMillis() > (marker + 200))) {
                        marker = System.currentTimeMillis();
                        progressGauge.setValue(totalRead);
                    }
                }
                // Reached whenever the loop ends, so a body shorter than declared still counts as
                // success.
                succeeded = true;
            } else {
                // A non-200 code leaves succeeded false and builds the error text, adding an extra
                // line for 404.
                errors += " \nHTTP chyba " + responseCode + "  \n";
                if (responseCode == 404) {
                    errors += "Soubor neexistuje!";
                }
            }

            // Marks that the try block ended normally or through the catch. If a Throwable that is
            // not an Exception escapes, the finally block still sees 0 and adds its own message.
            completed = 1;

        } catch (Exception ex) {
            errors += "Nastala CHYBA: ".concat(String.valueOf(ex));
            errors += "\n \nPravděpodobnou příčinou této chyby je špatné nastavení datové komunikace telefonu.";
            completed = 1;
        } finally {
            // The connection is released before any screen change. Then exactly one of
            // showResponse or showError runs.
            closeConnection();
            if (completed == 0) {
                errors += "Došlo k neočekávané chybě!";
            }
            if (succeeded) {
                showResponse(responseBuffer);
            } else {
                showError(errors);
            }
        }
    }
}
