/*
 * Stand-in for the carrier's servers (they cannot be had): one HTTPS server on this machine that
 * answers every endpoint the app calls, from the data file stubs/server/carrier-data.json, which
 * it reads at start. What the app changes (tokens, usage logs, delivery changes, bookings) is
 * kept in memory. The app reaches it through the hosts file and trust store that the build sets.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CarrierServer {
    public static final String DATA = "stubs/server/carrier-data.json";
    public static final String KEYSTORE = "target/stand-in.jks";

    public final JSONObject data;
    /** Tokens issued by the register endpoint, with their expiry (epoch ms). */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** Each usage log posted, as its form fields. */
    public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());
    /** Each delivery change applied, as its form fields, by shipment code. */
    public final Map<String, Map<String, String>> changes = new ConcurrentHashMap<>();
    /** The SOAP services called, in order. */
    public final List<String> soapCalls = Collections.synchronizedList(new ArrayList<>());
    /** Stored pickup bookings by "type/code". */
    public final Map<String, JSONObject> bookings = new ConcurrentHashMap<>();
    private final List<HttpsServer> servers = new ArrayList<>();

    public CarrierServer(JSONObject data) {
        this.data = data;
    }

    /** Reads the data file and listens on 443 and 10052 of 127.0.0.1. */
    public static CarrierServer start() throws Exception {
        CarrierServer server = new CarrierServer(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)));
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        for (int port : new int[] {443, 10052}) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", server::handle);
            https.start();
            server.servers.add(https);
        }
        return server;
    }

    public void stop() {
        for (HttpsServer https : servers) {
            https.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = type.startsWith("multipart/") ? multipart(body, type)
                : type.startsWith("application/x-www-form-urlencoded") ? form(new String(body, StandardCharsets.UTF_8)) : Map.of();
        int status = 200;
        String reply;
        String contentType = "application/json; charset=utf-8";
        try {
            if (host.equals("config.example") && path.equals("/versioniapp.json")) {
                reply = data.getJSONArray("versions").toString();
            } else if (host.equals("api.carrier.example") && path.equals("/carrier/v1/open/register")) {
                reply = register(fields.get("payload"));
            } else if (host.equals("api.carrier.example") && !authorized(exchange.getRequestHeaders().getFirst("X-API-Auth"))) {
                status = 401;
                reply = new JSONObject().put("error", "token non valido").toString();
            } else if (path.equals("/mgmt/v1/open/log")) {
                logs.add(fields);
                reply = new JSONObject().put("result", "ok").toString();
            } else if (path.equals("/carrier/v1/open/get-inflight-options-available")) {
                reply = inflightOptions(shipment("code", fields.get("brtCode"))).toString();
            } else if (path.equals("/carrier/v1/open/set-inflight-options")) {
                reply = setInflightOptions(fields).toString();
            } else if (path.equals("/carrier/v1/open/get-pudo-by-depot")) {
                reply = pudoByDepot(fields.get("depotCode"), fields.get("address")).toString();
            } else if (path.startsWith("/api/v1/prenota-ritiro/")) {
                String key = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
                if (data.getJSONArray("bookingKeys").toString().contains("\"" + key + "\"")) {
                    reply = booking(path.substring("/api/v1/prenota-ritiro/".length()), fields).toString();
                } else {
                    status = 401;
                    reply = new JSONObject().put("status", "KO").put("status_message", "chiave non valida").toString();
                }
            } else if (host.equals("services.carrier.example") && !data.getString("apiToken").equals(query.get("token"))) {
                status = 401;
                reply = new JSONObject().put("status", "KO").put("status_message", "token non valido").toString();
            } else if (path.startsWith("/api/v1/page/")) {
                reply = page(path.substring("/api/v1/page/".length()));
            } else if (path.equals("/api/v1/filiali")) {
                reply = new JSONObject().put("filiali", data.getJSONArray("branches")).toString();
            } else if (host.equals("wsr.carrier.example") && path.startsWith("/web/")) {
                contentType = "text/xml; charset=utf-8";
                reply = soap(new String(body, StandardCharsets.ISO_8859_1));
            } else {
                status = 404;
                reply = new JSONObject().put("error", "sconosciuto: " + path).toString();
            }
        } catch (RuntimeException | JSONException e) {
            status = 400;
            reply = "{\"error\": \"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- registration and tokens ----

    private String register(String payload) throws JSONException {
        String[] parts = payload == null ? new String[0] : payload.split("\\|");
        JSONObject reply = new JSONObject().put("valid", false).put("enabled", false);
        if (parts.length == 3 && parts[0].equals(parts[2]) && parts[1].equals(data.getString("registerSecret"))) {
            String token = UUID.randomUUID().toString();
            long now = System.currentTimeMillis();
            long validTo = now + data.getLong("tokenMinutes") * 60_000L;
            tokens.put(token, validTo);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY);
            reply.put("valid", true).put("enabled", true).put("token", token).put("uuid", parts[0])
                    .put("validFrom", format.format(now)).put("validTo", format.format(validTo))
                    .put("android", data.getJSONObject("android"));
        }
        return reply.toString();
    }

    private boolean authorized(String token) {
        Long validTo = token == null ? null : tokens.get(token);
        return validTo != null && validTo > System.currentTimeMillis();
    }

    // ---- shipments ----

    /** The shipment whose field key has value, or null. */
    public JSONObject shipment(String key, String value) throws JSONException {
        JSONArray shipments = data.getJSONArray("shipments");
        for (int i = 0; i < shipments.length(); i++) {
            JSONObject shipment = shipments.getJSONObject(i);
            if (value != null && value.equals(shipment.optString(key))) {
                return shipment;
            }
        }
        return null;
    }

    private static int year(JSONObject shipment) {
        return Calendar.getInstance().get(Calendar.YEAR) - shipment.optInt("yearsAgo");
    }

    private JSONObject inflightOptions(JSONObject shipment) throws JSONException {
        if (shipment == null) {
            return new JSONObject().put("inflightOptionsAvailable", false).put("message", "Spedizione non trovata");
        }
        JSONObject options = new JSONObject(shipment.getJSONObject("inflight").toString());
        options.put("brtCode", shipment.getString("code")).put("requestId", UUID.randomUUID().toString())
                .put("timestamp", System.currentTimeMillis());
        Map<String, String> change = changes.get(shipment.getString("code"));
        if (change != null) {
            options.put("message", "Modifica richiesta: " + change.get("optionSelected"));
        }
        JSONObject pudo = options.optJSONObject("pudo");
        if (pudo != null && pudo.optBoolean("available")) {
            // the destination comes with the options; the points are asked for by depot
            pudo.put("pudoPoints", new JSONObject().put("pudo", new JSONArray()).put("destination", shipment.getJSONObject("destination")));
        }
        JSONObject hold = options.optJSONObject("holdAtDepot");
        if (hold != null) {
            hold.put("depot", branch(shipment.getString("depot")));
        }
        return options;
    }

    private JSONObject setInflightOptions(Map<String, String> fields) throws JSONException {
        JSONObject shipment = shipment("code", fields.get("brtCode"));
        JSONObject reply = new JSONObject().put("timestamp", System.currentTimeMillis()).put("requestId", UUID.randomUUID().toString());
        String option = fields.getOrDefault("optionSelected", "");
        String error = null;
        if (shipment == null) {
            error = "Spedizione non trovata";
        } else if (option.equals("Reset")) {
            changes.remove(shipment.getString("code"));
        } else if (!List.of("OtherAddress", "Appointment", "Pudo", "HoldAtDepot").contains(option)) {
            error = "Opzione non valida";
        } else {
            // every required field is filled, but a chosen half-day stands for the time
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (field.getKey().endsWith("Required") && !field.getKey().contains("Morning")
                        && !field.getKey().contains("Afternoon") && !field.getKey().contains("morning")
                        && !field.getKey().contains("afternoon") && field.getValue().isEmpty()
                        && !(field.getKey().endsWith("imeRequired") && fields.containsValue("true"))) {
                    error = "Campo mancante: " + field.getKey();
                }
            }
        }
        if (error != null) {
            return reply.put("completed", "false").put("errorMessage", error).put("confirmMessage", "null");
        }
        if (!option.equals("Reset")) {
            changes.put(shipment.getString("code"), fields);
        }
        String confirm = option.equals("Reset") ? "Richiesta annullata"
                : "La richiesta per la spedizione " + shipment.getString("code") + " è stata registrata";
        return reply.put("completed", "true").put("errorMessage", "null").put("confirmMessage", confirm)
                .put("depotCode", shipment.getString("depot"));
    }

    private JSONObject pudoByDepot(String depot, String address) throws JSONException {
        JSONArray points = new JSONArray();
        JSONArray all = data.getJSONArray("pudo");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("depot").equals(depot)) {
                points.put(all.getJSONObject(i));
            }
        }
        JSONObject reply = new JSONObject().put("pudo", points);
        JSONObject shipment = shipment("depot", depot);
        if (shipment != null) {
            reply.put("destination", shipment.getJSONObject("destination"));
        }
        return reply;
    }

    private JSONObject branch(String id) throws JSONException {
        JSONArray branches = data.getJSONArray("branches");
        for (int i = 0; i < branches.length(); i++) {
            if (branches.getJSONObject(i).getString("id").equals(id)) {
                return branches.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- pages ----

    private String page(String name) throws JSONException {
        JSONArray pages = data.getJSONArray("pages");
        if (name.equals("pagine")) {
            JSONObject index = new JSONObject().put("servizi", new JSONArray()).put("azienda", new JSONArray());
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);
                index.getJSONArray(page.getString("sezione")).put(new JSONObject()
                        .put("idPagina", page.getString("idPagina")).put("Titolo", page.getString("Titolo")));
            }
            return index.put("header", data.getString("pageHeader")).put("footer", data.getString("pageFooter")).toString();
        }
        for (int i = 0; i < pages.length(); i++) {
            if (pages.getJSONObject(i).getString("idPagina").equals(name)) {
                return pages.getJSONObject(i).toString();
            }
        }
        throw new IllegalArgumentException("pagina sconosciuta: " + name);
    }

    // ---- pickup booking ----

    private JSONObject booking(String key, Map<String, String> fields) throws JSONException {
        String[] parts = key.split("/", 2);
        JSONObject shipment = shipment(parts[0].equals("B") ? "code" : "number", parts.length > 1 ? parts[1] : null);
        String cmd = fields.getOrDefault("cmd", "");
        JSONObject reply = new JSONObject().put("status", "OK").put("status_message", "");
        JSONObject result = new JSONObject();
        if (shipment == null) {
            return reply.put("status", "KO").put("status_message", "Spedizione non trovata");
        }
        JSONObject branch = branch(shipment.getString("depot"));
        switch (cmd) {
            case "checkRitiro":
                if (bookings.containsKey(key)) {
                    result.put("prenotazione", bookings.get(key));
                }
                break;
            case "getFilialeInfo":
                result.put("filiale", branch).put("fasceOrarie", bookableDays(branch));
                break;
            case "salvaPrenotazione":
                boolean complete = true;
                for (String field : new String[] {"Nome", "Cognome", "Email", "Data", "Fascia"}) {
                    complete &= !fields.getOrDefault(field, "").isEmpty();
                }
                result.put("esito", complete);
                if (complete) {
                    String[] slot = fields.get("Fascia").split("-");
                    JSONObject booking = new JSONObject().put("IDPrenotazione", bookings.size() + 1)
                            .put("CodiceFiliale", branch.getString("id")).put("OP", parts[0]).put("CD", parts[1])
                            .put("Nome", fields.get("Nome")).put("Cognome", fields.get("Cognome")).put("Email", fields.get("Email"))
                            .put("CheckConsensoGDPR", true).put("CheckPresaVisioneAnnullo", true)
                            .put("DataPrenotazione", bookingDate(fields.get("Data")))
                            .put("FasciaLB", slot[0].trim() + ":00").put("FasciaUB", slot.length > 1 ? slot[1].trim() + ":00" : "")
                            .put("CodiceConferma", String.format(Locale.ITALY, "%06d", Math.abs(key.hashCode()) % 1_000_000))
                            .put("DTCrea", System.currentTimeMillis()).put("DTUM", System.currentTimeMillis()).put("Cancellato", false);
                    bookings.put(key, booking);
                    result.put("prenotazione", booking);
                }
                break;
            case "annullaPrenotazione":
                JSONObject stored = bookings.get(key);
                boolean cancelled = stored != null && stored.getString("CodiceConferma").equals(fields.get("codiceConferma"));
                if (cancelled) {
                    bookings.remove(key);
                }
                result.put("esito", cancelled);
                break;
            default:
                return reply.put("status", "KO").put("status_message", "Comando sconosciuto: " + cmd);
        }
        return reply.put("data", result);
    }

    /** The branch's next working days ("yyyy-MM-dd") with its pickup slots. */
    private JSONArray bookableDays(JSONObject branch) throws JSONException {
        JSONArray days = new JSONArray();
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY);
        while (days.length() < data.getInt("bookableDays")) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            int weekDay = day.get(Calendar.DAY_OF_WEEK);
            if (weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY) {
                days.put(new JSONObject().put("data", format.format(day.getTime())).put("orari", branch.getJSONArray("fasce")));
            }
        }
        return days;
    }

    /** A booking date as the app sends it ("dd-MMM-yyyy", or already "yyyy-MM-dd") in "yyyy-MM-dd". */
    private static String bookingDate(String date) {
        for (String pattern : new String[] {"yyyy-MM-dd", "dd-MMM-yyyy"}) {
            for (Locale locale : new Locale[] {Locale.getDefault(), Locale.ITALY, Locale.ENGLISH}) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
                    format.setLenient(false);
                    return new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY).format(format.parse(date));
                } catch (java.text.ParseException e) {
                    // try the next form
                }
            }
        }
        throw new IllegalArgumentException("data non valida: " + date);
    }

    // ---- SOAP tracking ----

    private String soap(String request) throws JSONException {
        Matcher call = Pattern.compile("Body>\\s*<(?:\\w+:)?(\\w+)[ >]").matcher(request);
        String service = call.find() ? call.group(1) : "";
        soapCalls.add(service);
        Map<String, String> args = new LinkedHashMap<>();
        Matcher arg = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(request);
        while (arg.find()) {
            args.put(arg.group(1), arg.group(2).trim().replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&"));
        }
        JSONObject ret = new JSONObject();
        switch (service) {
            case "brt_trackingbybrtcode":
                tracking(ret, shipment("code", args.get("SPEDIZIONE_BRTCODE")));
                break;
            case "brt_trackingbybrtshipmentid":
                tracking(ret, shipment("number", args.get("SPEDIZIONE_BRT_ID")));
                break;
            case "getidspedizionebyidcollo":
                JSONObject byParcel = parcel(args.get("CLIENTE_ID"), args.get("COLLO_ID"), "parcels", "parcel");
                if (byParcel != null) {
                    ret.put("SPEDIZIONE_ANNO", year(byParcel)).put("SPEDIZIONE_ID", byParcel.getString("number"));
                } else {
                    ret.put("SPEDIZIONE_ANNO", 0).put("SPEDIZIONE_ID", "");
                }
                break;
            case "brt_vas_trackingbyreference":
                tracking(ret, parcel(args.get("CLIENTE_ID"), args.get("SPEDIZIONE_RIFERIMENTO"), "references", "reference"));
                break;
            default:
                throw new IllegalArgumentException("servizio sconosciuto: " + service);
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:" + service + "Response xmlns:ns2=\"http://" + service + ".wsbeans.iseries/\">"
                + xml("return", ret) + "</ns2:" + service + "Response></soap:Body></soap:Envelope>";
    }

    private JSONObject parcel(String customer, String value, String list, String field) throws JSONException {
        JSONArray shipments = data.getJSONArray("shipments");
        for (int i = 0; i < shipments.length(); i++) {
            JSONArray entries = shipments.getJSONObject(i).optJSONArray(list);
            for (int j = 0; entries != null && j < entries.length(); j++) {
                JSONObject entry = entries.getJSONObject(j);
                if (entry.getString("customer").equals(customer) && entry.getString(field).equals(value)) {
                    return shipments.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** Fills a tracking reply; an unknown shipment has no events, one without "bolla" no BOLLA. */
    private void tracking(JSONObject ret, JSONObject shipment) throws JSONException {
        if (shipment == null) {
            ret.put("CONTATORE_EVENTI", 0);
            return;
        }
        JSONArray events = shipment.getJSONArray("events");
        ret.put("CONTATORE_EVENTI", events.length()).put("SPEDIZIONE_ID", shipment.getString("number"));
        if (shipment.has("bolla")) {
            JSONObject bolla = new JSONObject(shipment.getJSONObject("bolla").toString());
            bolla.getJSONObject("DATI_SPEDIZIONE").put("SPEDIZIONE_ID", shipment.getString("number"))
                    .put("FILIALE_ARRIVO", shipment.getString("depot"));
            ret.put("BOLLA", bolla);
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            list.put(new JSONObject().put("EVENTO", events.getJSONObject(i)));
        }
        ret.put("LISTA_EVENTI", list);
        JSONArray notes = new JSONArray();
        for (int i = 0; i < shipment.optJSONArray("notes").length(); i++) {
            notes.put(new JSONObject().put("NOTA", new JSONObject().put("DESCRIZIONE", shipment.getJSONArray("notes").getString(i))));
        }
        ret.put("LISTA_NOTE", notes);
    }

    /** value as XML under name: a node's keys become elements, an array's items repeat the element. */
    private static String xml(String name, Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                out.append(xml(name, ((JSONArray) value).opt(i)));
            }
            return out.toString();
        }
        out.append('<').append(name).append('>');
        if (value instanceof JSONObject) {
            for (java.util.Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.append(xml(key, ((JSONObject) value).opt(key)));
            }
        } else {
            out.append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        return out.append("</").append(name).append('>').toString();
    }

    // ---- request bodies ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Form fields of "a=1&b=2"; values are decoded when they are URL-encoded. */
    public static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // a value that is not URL-encoded is kept as sent
            }
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), value);
        }
        return fields;
    }

    private static Map<String, String> multipart(byte[] body, String contentType) {
        Map<String, String> fields = new LinkedHashMap<>();
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Matcher part = Pattern.compile("name=\"([^\"]*)\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n" + Pattern.quote(boundary), Pattern.DOTALL)
                .matcher(new String(body, StandardCharsets.UTF_8));
        while (part.find()) {
            fields.put(part.group(1), part.group(2));
        }
        return fields;
    }
}
