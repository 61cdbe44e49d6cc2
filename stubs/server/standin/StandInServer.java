/*
 * A stand-in for the app's server, for tests and tries on this machine; it is not the real service.
 *
 * It listens on a free port of 127.0.0.1 and keeps the contract of shared/API.md: POST
 * <base><Endpoint>?Version=<n> with {"request":{"Data":{...}}}, replies
 * {"result":{"Response":"Success","Data":{...}}} or {"result":{"Response":"Error","Error":{...}}}
 * as "application/json". Every reply is computed from data.json beside this file and from the
 * request; what the app sends (states, read flags, answers, uploads, token) is kept in memory
 * for the next request, and data.json itself is never written. Documents are served from the
 * files in documents/ beside it.
 *
 * The login is a licence check this stand-in always refuses: Login answers error 2100 for every
 * key. The other calls need the LicenceKey header of one of data.json's "Licences", as a past
 * login would have stored it; any other key gets error 2100 too.
 *
 * In-process: StandInServer server = StandInServer.start(); then
 * System.setProperty("csbus.baseUrl", server.baseUrl()); and server.stop() at the end.
 * Alone: java -cp <test classes>:<android-all jar, for org.json> standin.StandInServer [dir]
 * prints the base address to give the app as -Dcsbus.baseUrl=...
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final HttpServer server;
    private final JSONObject data;
    private final File documents;
    private final Map<Integer, byte[]> uploads = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    private StandInServer(File dir) throws IOException, JSONException {
        this.data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        this.documents = new File(dir, "documents");
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        this.server.createContext("/", this::handle);
    }

    /** Starts on a free port with the data in stubs/server/standin (the project directory is the working directory). */
    public static StandInServer start() throws IOException, JSONException {
        return start(new File("stubs/server/standin"));
    }

    /** Starts on a free port with data.json and documents/ of the given directory. */
    public static StandInServer start(File dir) throws IOException, JSONException {
        StandInServer standIn = new StandInServer(dir);
        standIn.server.start();
        return standIn;
    }

    /** The address to set as the system property csbus.baseUrl, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The push token last sent with this licence key (SetToken), null after Logout. */
    public synchronized String tokenOf(String licenceKey) {
        return tokens.get(licenceKey);
    }

    public static void main(String[] args) throws Exception {
        StandInServer standIn = args.length > 0 ? start(new File(args[0])) : start();
        System.out.println("-Dcsbus.baseUrl=" + standIn.baseUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String endpoint = exchange.getRequestURI().getPath().substring(1);
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject request = body.getJSONObject("request").optJSONObject("Data");
            if (request == null) {
                request = new JSONObject();
            }
            JSONObject licence = findLicence(exchange.getRequestHeaders().getFirst("LicenceKey"));
            // The licence check: Login never passes, and every other call needs a known key.
            if (endpoint.equals("Login") || licence == null) {
                sendError(exchange, 2100, "The licence key is not valid.");
                return;
            }
            if (endpoint.equals("GetDocument")) {
                sendDocument(exchange, request.getInt("DocumentID"));
                return;
            }
            JSONObject reply = answer(endpoint, request, licence);
            JSONObject result = new JSONObject().put("Response", "Success");
            if (reply != null) {
                result.put("Data", reply);
            }
            send(exchange, "application/json", new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8));
        } catch (NotFound e) {
            sendError(exchange, 1002, e.getMessage());
        } catch (JSONException | RuntimeException e) {
            sendError(exchange, 1000, "Bad request: " + e.getMessage());
        }
    }

    /** The Data of a successful reply, or null for a reply without Data. */
    private JSONObject answer(String endpoint, JSONObject request, JSONObject licence) throws JSONException, NotFound {
        switch (endpoint) {
            case "GetData":
                return getData(request, licence);
            case "GetDocuments": {
                JSONArray list = new JSONArray();
                JSONArray docs = findDate(request.getInt("DateID")).getJSONArray("Documents");
                for (int i = 0; i < docs.length(); i++) {
                    JSONObject doc = docs.getJSONObject(i);
                    list.put(new JSONObject().put("ID", doc.getInt("ID")).put("Title", doc.getString("Title"))
                            .put("Filename", doc.getString("Filename")));
                }
                return new JSONObject().put("Documents", list);
            }
            case "UploadDocument": {
                JSONObject date = findDate(request.getInt("DateID"));
                int id = nextDocumentId();
                uploads.put(id, Base64.getDecoder().decode(request.getString("Content")));
                String filename = request.getString("Filename");
                date.getJSONArray("Documents").put(new JSONObject().put("ID", id).put("Title", filename).put("Filename", filename));
                return null;
            }
            case "GetStates":
                return new JSONObject().put("States", new JSONArray(findDate(request.getInt("DateID")).getJSONArray("History").toString()));
            case "SetState":
                applyState(findDate(request.getInt("DateID")), request.getInt("State"), licence);
                return null;
            case "SetDriverRead": {
                // As the app does on its side: read, and the READ state becomes the current one.
                JSONObject date = findDate(request.getInt("DateID"));
                setField(date, "DriverRead", 1);
                JSONArray states = data.getJSONArray("States");
                for (int i = 0; i < states.length(); i++) {
                    if ("READ".equals(states.getJSONObject(i).optString("Parameter"))) {
                        applyState(date, states.getJSONObject(i).getInt("State"), licence);
                        break;
                    }
                }
                return null;
            }
            case "SetMessageRead":
                findMessage(request.getString("MessageID")).put("IsRead", 1);
                return null;
            case "SendMessage":
                findMessage(request.getString("MessageID")).getJSONArray("Answers").put(new JSONObject()
                        .put("Timestamp", now()).put("SenderMatch", licence.getString("UserCode"))
                        .put("Sender", licence.getString("UserName")).put("SenderSystem", "CS-Mobile")
                        .put("Text", request.getString("Text")).put("IsRead", 1));
                return null;
            case "SetToken":
                tokens.put(licence.getString("LicenceKey"), request.isNull("Token") ? null : request.getString("Token"));
                return null;
            case "Logout":
                tokens.remove(licence.getString("LicenceKey"));
                return null;
            default:
                throw new NotFound("Unknown endpoint " + endpoint);
        }
    }

    /**
     * Dates filtered by From/To (on DateFrom), GroupMatch and the own/all choice, ordered as
     * Sorting asks and capped at MaxRows; each template only when the client's hash differs.
     */
    private JSONObject getData(JSONObject request, JSONObject licence) throws JSONException {
        LocalDateTime from = request.isNull("From") ? null : LocalDateTime.parse(request.getString("From"), TIMESTAMP);
        LocalDateTime to = request.isNull("To") ? null : LocalDateTime.parse(request.getString("To"), TIMESTAMP);
        Integer group = request.isNull("GroupMatch") ? null : request.getInt("GroupMatch");
        String userCode = request.isNull("UserCode") ? licence.getString("UserCode") : request.getString("UserCode");
        boolean own = request.optBoolean("OwnDates");

        List<JSONObject> dates = new ArrayList<>();
        JSONArray all = data.getJSONArray("Dates");
        for (int i = 0; i < all.length(); i++) {
            JSONObject date = all.getJSONObject(i);
            LocalDateTime at = LocalDateTime.parse(field(date, "DateFrom"), TIMESTAMP);
            if ((from != null && at.isBefore(from)) || (to != null && at.isAfter(to))) {
                continue;
            }
            if (group != null && !String.valueOf(group).equals(field(date, "GroupMatch"))) {
                continue;
            }
            if (own && !userCode.equals(field(date, "DriverCode"))) {
                continue;
            }
            dates.add(date);
        }
        Comparator<JSONObject> order = byField("DateFrom");
        String sorting = request.isNull("Sorting") ? "Date" : request.getString("Sorting");
        if (sorting.equals("FzDate")) {
            order = byField("Coach").thenComparing(order);
        } else if (sorting.equals("FaDate")) {
            order = byField("DriverCode").thenComparing(order);
        }
        dates.sort(order);
        int maxRows = data.getInt("MaxRows");
        boolean limited = dates.size() > maxRows;

        JSONObject reply = new JSONObject();
        for (String name : new String[]{"Template", "TemplateDetail"}) {
            String template = data.getString(name);
            int hash = template.hashCode();
            if (request.isNull(name + "HashCode") || request.getInt(name + "HashCode") != hash) {
                reply.put(name, template);
                reply.put(name + "HashCode", hash);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject date : limited ? dates.subList(0, maxRows) : dates) {
            list.put(publicDate(date));
        }
        reply.put("Dates", list);
        reply.put("DatesMaxRows", maxRows);
        reply.put("DatesLimitedRows", limited);

        JSONArray messages = new JSONArray();
        JSONArray stored = data.getJSONArray("Messages");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject message = new JSONObject(stored.getJSONObject(i).toString());
            JSONArray ids = (JSONArray) message.remove("DateIDs");
            JSONArray messageDates = new JSONArray();
            for (int j = 0; ids != null && j < ids.length(); j++) {
                messageDates.put(publicDate(findDate(ids.getInt(j))));
            }
            message.put("Dates", messageDates);
            messages.put(message);
        }
        reply.put("Messages", messages);
        for (String name : new String[]{"Coaches", "Groups", "States", "Drivers"}) {
            reply.put(name, new JSONArray(data.getJSONArray(name).toString()));
        }
        reply.put("Documents", data.getBoolean("Documents"));
        reply.put("DispoColor", data.getBoolean("DispoColor"));
        return reply;
    }

    private void sendDocument(HttpExchange exchange, int id) throws IOException, JSONException {
        byte[] bytes = uploads.get(id);
        if (bytes == null) {
            JSONObject doc = findDocument(id);
            File file = doc == null ? null : new File(documents, doc.getString("Filename"));
            if (file == null || !file.isFile()) {
                sendError(exchange, 1002, "Unknown document " + id);
                return;
            }
            bytes = Files.readAllBytes(file.toPath());
        }
        send(exchange, "application/octet-stream", bytes);
    }

    private JSONObject findLicence(String key) throws JSONException {
        JSONArray licences = data.getJSONArray("Licences");
        for (int i = 0; key != null && i < licences.length(); i++) {
            if (key.equals(licences.getJSONObject(i).getString("LicenceKey"))) {
                return licences.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject findDate(int id) throws JSONException {
        JSONArray dates = data.getJSONArray("Dates");
        for (int i = 0; i < dates.length(); i++) {
            if (String.valueOf(id).equals(field(dates.getJSONObject(i), "DateID"))) {
                return dates.getJSONObject(i);
            }
        }
        throw new NotFound("Unknown date " + id);
    }

    private JSONObject findMessage(String id) throws JSONException {
        JSONArray messages = data.getJSONArray("Messages");
        for (int i = 0; i < messages.length(); i++) {
            if (id.equals(messages.getJSONObject(i).getString("MessageID"))) {
                return messages.getJSONObject(i);
            }
        }
        throw new NotFound("Unknown message " + id);
    }

    private JSONObject findDocument(int id) throws JSONException {
        JSONArray dates = data.getJSONArray("Dates");
        for (int i = 0; i < dates.length(); i++) {
            JSONArray docs = dates.getJSONObject(i).getJSONArray("Documents");
            for (int j = 0; j < docs.length(); j++) {
                if (docs.getJSONObject(j).getInt("ID") == id) {
                    return docs.getJSONObject(j);
                }
            }
        }
        return null;
    }

    private int nextDocumentId() throws JSONException {
        int max = 0;
        JSONArray dates = data.getJSONArray("Dates");
        for (int i = 0; i < dates.length(); i++) {
            JSONArray docs = dates.getJSONObject(i).getJSONArray("Documents");
            for (int j = 0; j < docs.length(); j++) {
                max = Math.max(max, docs.getJSONObject(j).getInt("ID"));
            }
        }
        return max + 1;
    }

    /** A date as the app reads it: its Fields and Courses, without the stand-in's own keys. */
    private static JSONObject publicDate(JSONObject date) throws JSONException {
        return new JSONObject(new JSONObject().put("Fields", date.getJSONArray("Fields"))
                .put("Courses", date.getJSONArray("Courses")).toString());
    }

    /** The value of a date's field as text, or null when the date has no such field. */
    private static String field(JSONObject date, String name) {
        JSONArray fields = date.optJSONArray("Fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject f = fields.optJSONObject(i);
            if (f != null && name.equals(f.optString("Name"))) {
                return f.isNull("Value") ? null : f.optString("Value");
            }
        }
        return null;
    }

    private static Comparator<JSONObject> byField(String name) {
        return Comparator.comparing(date -> field(date, name), Comparator.nullsFirst(Comparator.<String>naturalOrder()));
    }

    /** The state enters the date's history, set by the caller's driver now, and becomes its CurrentState. */
    private static void applyState(JSONObject date, int state, JSONObject licence) throws JSONException {
        date.getJSONArray("History").put(new JSONObject().put("State", state)
                .put("DriverCode", licence.getString("UserCode")).put("Timestamp", now()));
        setField(date, "CurrentState", state);
    }

    private static void setField(JSONObject date, String name, int value) throws JSONException {
        JSONArray fields = date.getJSONArray("Fields");
        for (int i = 0; i < fields.length(); i++) {
            if (name.equals(fields.getJSONObject(i).getString("Name"))) {
                fields.getJSONObject(i).put("Value", value);
                return;
            }
        }
        fields.put(new JSONObject().put("Name", name).put("Type", "Integer").put("Value", value));
    }

    private static String now() {
        return LocalDateTime.now().format(TIMESTAMP);
    }

    private static void sendError(HttpExchange exchange, int number, String message) throws IOException {
        try {
            JSONObject error = new JSONObject().put("Number", number).put("Message", message);
            JSONObject result = new JSONObject().put("Response", "Error").put("Error", error);
            send(exchange, "application/json", new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A request names a date, message or endpoint the data does not have. */
    private static final class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }
}
