/*
 * Runs one search form through four failures, each ending back on "Vyhledávání": a stop that is
 * not found, a server answering 404, one answering 200 without a body, and a port where nothing
 * listens.
 */
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ErrorsTest {

    @Test
    public void notFoundHttpErrorEmptyAnswerAndFailedConnectionAreShown() throws Exception {
        Phone.startTimetable();
        Phone.start();
        // With an empty destination no stop matches, so the answer names the "Kam" field.
        Phone.search("Brno", "");
        Phone.press("Vyhledat");
        assertEquals("Kam: stanice \"\" nebyla nalezena.", Phone.result());
        Phone.press("OK");
        Phone.waitFor("Vyhledávání");

        // a server on this machine without /autobusy1.php
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.start();
        // Port 0 took a free port; the proxy setting now sends the app's next request there.
        Phone.proxyTo(empty.getAddress().getPort());
        Phone.press("Vyhledat");
        String error = Phone.result();
        assertTrue(error, error.contains("HTTP chyba 404") && error.contains("Soubor neexistuje!"));
        Phone.press("Zpět");
        Phone.waitFor("Vyhledávání");

        // an answer with no body shows an empty result, not a hang on "Komunikace"
        empty.createContext("/autobusy1.php", exchange -> {
            // A length of -1 sends the headers with no body at all.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        Phone.press("Vyhledat");
        assertEquals("", Phone.result());
        Phone.press("OK");
        Phone.waitFor("Vyhledávání");

        // Once the server is stopped, the connection itself fails, and the app shows that as
        // "Nastala CHYBA".
        empty.stop(0);
        Phone.press("Vyhledat");
        error = Phone.result();
        assertTrue(error, error.startsWith("Nastala CHYBA: "));
        Phone.press("Zpět");
        Phone.waitFor("Vyhledávání");
    }
}
