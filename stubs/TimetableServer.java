// Stand-in for the timetable server that Autobusy posts to (http://timetable.example/autobusy1.php):
// it searches a small timetable file. Start: java stubs/TimetableServer.java [port] [data file]
// and give the emulator -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TimetableServer {

    static final int MOST_JOURNEYS = 5;

    static class Stop {
        int id;
        String[] fields; // town, part of town, stop name: FromVList/ToVList 0, 1, 2
    }

    static class Trip {
        String line;
        String weekdays;
        int[] times; // minutes after midnight
        int[] stops;
    }

    static class Journey {
        int departure;
        int arrival;
        String text;
    }

    final Map<Integer, Stop> stops = new HashMap<>();
    final List<Trip> trips = new ArrayList<>();

    TimetableServer(String dataFile) throws IOException {
        for (String row : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] cells = row.split("\\|");
            if (cells[0].equals("S")) {
                Stop stop = new Stop();
                stop.id = Integer.parseInt(cells[1]);
                stop.fields = new String[] {cells[2], cells[3], cells[4]};
                stops.put(stop.id, stop);
            } else if (cells[0].equals("T")) {
                Trip trip = new Trip();
                trip.line = cells[1];
                trip.weekdays = cells[2];
                trip.times = new int[cells.length - 3];
                trip.stops = new int[cells.length - 3];
                for (int i = 3; i < cells.length; i++) {
                    String[] call = cells[i].split(" ");
                    trip.times[i - 3] = minutes(call[0]);
                    trip.stops[i - 3] = Integer.parseInt(call[1]);
                }
                trips.add(trip);
            }
        }
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        TimetableServer timetable = new TimetableServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/autobusy1.php", timetable::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, args.length > 1 ? args[1] : "stubs/timetable.txt");
        System.out.println("Timetable stand-in on port " + server.getAddress().getPort());
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        if (exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(form(body)).getBytes(StandardCharsets.UTF_8);
        } else {
            status = 405;
            answer = "POST only".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // the app sends a space as %2b, so the decoded '+' is a space too
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                form.put(pair.substring(0, eq), value.replace('+', ' '));
            }
        }
        return form;
    }

    String answer(Map<String, String> form) {
        boolean byId = form.get("TypSock").equals("1");
        List<Stop> from = find(form.get("From"), form.get("FromVList"), byId);
        List<Stop> to = find(form.get("To"), form.get("ToVList"), byId);
        if (from.isEmpty()) {
            return "Odkud: stanice \"" + form.get("From") + "\" nebyla nalezena.";
        }
        if (to.isEmpty()) {
            return "Kam: stanice \"" + form.get("To") + "\" nebyla nalezena.";
        }
        if (from.size() > 1 || to.size() > 1) {
            // the list that SearchForm.parseResponse reads
            StringBuilder list = new StringBuilder("\0" + from.size() + " " + to.size());
            for (List<Stop> side : List.of(from, to)) {
                for (Stop stop : side) {
                    list.append('\n').append(stop.id).append(' ').append(stop.fields[2].replace(' ', '+'));
                }
            }
            return list.toString();
        }
        LocalDate date = LocalDate.of(Integer.parseInt(form.get("Year")), Integer.parseInt(form.get("Month")),
                Integer.parseInt(form.get("Day")));
        int time = Integer.parseInt(form.get("TimeHH")) * 60 + Integer.parseInt(form.get("TimeMM"));
        return connections(from.get(0), to.get(0), date, time, form.get("Prestup").equals("1"));
    }

    List<Stop> find(String name, String kind, boolean byId) {
        List<Stop> found = new ArrayList<>();
        if (byId) {
            Stop stop = stops.get(Integer.valueOf(name));
            if (stop != null) {
                found.add(stop);
            }
        } else if (!name.isEmpty()) {
            String prefix = name.toLowerCase(Locale.ROOT);
            for (Stop stop : stops.values()) {
                if (stop.fields[Integer.parseInt(kind)].toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    found.add(stop);
                }
            }
            found.sort((a, b) -> a.id - b.id);
        }
        return found;
    }

    String connections(Stop from, Stop to, LocalDate date, int time, boolean transfer) {
        char weekday = (char) ('0' + date.getDayOfWeek().getValue());
        List<Journey> journeys = new ArrayList<>();
        for (Trip first : trips) {
            int board = indexOf(first, from.id, 0);
            if (first.weekdays.indexOf(weekday) < 0 || board < 0 || first.times[board] < time) {
                continue;
            }
            Journey best = null;
            int alight = indexOf(first, to.id, board + 1);
            if (alight > 0) {
                best = journey(first.times[board], first.times[alight], "linka " + first.line);
            } else if (transfer) {
                // one change: the second trip leaves the change stop at or after the first arrives
                for (int change = board + 1; change < first.stops.length; change++) {
                    for (Trip second : trips) {
                        int on = indexOf(second, first.stops[change], 0);
                        int off = on < 0 ? -1 : indexOf(second, to.id, on + 1);
                        if (second != first && second.weekdays.indexOf(weekday) >= 0 && off > 0
                                && second.times[on] >= first.times[change]
                                && (best == null || second.times[off] < best.arrival)) {
                            best = journey(first.times[board], second.times[off], "linky " + first.line + ", "
                                    + second.line + " (přestup " + stops.get(first.stops[change]).fields[2] + " "
                                    + clock(second.times[on]) + ")");
                        }
                    }
                }
            }
            if (best != null) {
                journeys.add(best);
            }
        }
        journeys.sort((a, b) -> a.departure != b.departure ? a.departure - b.departure : a.arrival - b.arrival);
        StringBuilder text = new StringBuilder("Spojení " + date.getDayOfMonth() + "." + date.getMonthValue() + "."
                + date.getYear() + "\n" + from.fields[2] + " - " + to.fields[2] + "\n");
        if (journeys.isEmpty()) {
            text.append("Žádné spojení nebylo nalezeno.\n");
        }
        for (Journey journey : journeys.subList(0, Math.min(MOST_JOURNEYS, journeys.size()))) {
            text.append(journey.text).append('\n');
        }
        return text.toString();
    }

    static Journey journey(int departure, int arrival, String lines) {
        Journey journey = new Journey();
        journey.departure = departure;
        journey.arrival = arrival;
        journey.text = clock(departure) + " - " + clock(arrival) + " " + lines;
        return journey;
    }

    static int indexOf(Trip trip, int stop, int from) {
        for (int i = from; i < trip.stops.length; i++) {
            if (trip.stops[i] == stop) {
                return i;
            }
        }
        return -1;
    }

    static int minutes(String clock) {
        return Integer.parseInt(clock.substring(0, 2)) * 60 + Integer.parseInt(clock.substring(3));
    }

    static String clock(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
