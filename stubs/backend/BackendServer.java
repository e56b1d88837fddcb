// Stands in for the app's PHP backend (the api/ and muslimDating/ *.php endpoints on the
// dating-backend/app-backend/app-server/webhost hosts): form-encoded POSTs in, JSON out,
// answered by the endpoint's file name, with users from stubs/backend/sample-data.json kept in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;

public class BackendServer {
    static final String DATA_FILE = "stubs/backend/sample-data.json";
    static final List<String> ENDPOINTS = Arrays.asList("AdmobAdsFacebook.php", "getUserById.php", "getListUserFotos.php",
            "insert_like_oui_non.php", "insert_token_fcm.php", "insert_reportar_bloquear_contacto.php",
            "insererdate.php", "update.php");
    static final List<String> USER_KEYS = Arrays.asList("ID", "user_id", "email", "username", "description", "sex",
            "preferSex", "age", "profileImageUrl", "profileImageUrl2", "profileImageUrl3", "profileImageUrl4",
            "profileImageUrl5", "profileImageUrl6", "latitude", "longtitude", "ville", "etat", "taille", "poids",
            "occupation", "niveau", "enfants", "fumer", "alcool", "paysCode");
    static final List<String> AD_KEYS = Arrays.asList("admobAppId", "admobPublisherIds", "admobOuFacebook", "admobBanner",
            "admobLargeBanner", "facebookBanner", "facebookLargeBanner", "codeInterstitialAdFacebook",
            "margenMillisSegundFacebook");
    static final List<String> UPDATE_KEYS = Arrays.asList("description", "username", "sex", "dateOfBirth",
            "profileImageUrl", "profileImageUrl2", "profileImageUrl3", "profileImageUrl4", "profileImageUrl5",
            "profileImageUrl6", "latitude", "longtitude", "ville", "etat", "taille", "poids", "occupation",
            "niveau", "enfants", "fumer", "alcool", "paysCode");
    static final int PAGE_SIZE = 20;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final Map<String, String> settings;
    private final List<Map<String, String>> users;
    private final Map<String, List<Map<String, String>>> recorded = new HashMap<>();

    static class Data { Map<String, String> settings; List<LinkedHashMap<String, String>> users; }

    private BackendServer(HttpServer http, Data data) {
        this.http = http;
        this.settings = data.settings;
        this.users = new ArrayList<>(data.users);
    }

    public static BackendServer start(int port) throws IOException {
        Data data = GSON.fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8), Data.class);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer server = new BackendServer(http, data);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public synchronized List<Map<String, String>> recorded(String endpoint) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> form : recorded.getOrDefault(endpoint, Collections.emptyList())) out.add(new LinkedHashMap<>(form));
        return out;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + server.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        int code = 200;
        Object body;
        if (!ENDPOINTS.contains(endpoint)) {
            code = 404;
            body = obj("error", "unknown endpoint " + endpoint);
        } else if (!"POST".equals(ex.getRequestMethod())) {
            code = 405;
            body = obj("error", "POST only");
        } else {
            body = answer(endpoint, parseForm(read(ex.getRequestBody())));
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
        }
        return form;
    }

    private synchronized Object answer(String endpoint, Map<String, String> form) {
        recorded.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(form);
        String uid = form.getOrDefault("user_id", "");
        switch (endpoint) {
            case "AdmobAdsFacebook.php":
                return wrap("AdmobAdsFacebook", pick(settings, AD_KEYS));
            case "getUserById.php": {
                Map<String, String> u = find(uid, form.get("userIdBd"));
                return Collections.singletonMap("userSrever", u == null ? Collections.emptyList() : Arrays.asList(pick(u, USER_KEYS)));
            }
            case "getListUserFotos.php":
                return Collections.singletonMap("cards", deck(form));
            case "insert_like_oui_non.php":
                return wrap("like", obj("statut", "ok"));
            case "insert_token_fcm.php": {
                Map<String, String> u = find(uid, null);
                if (u != null) u.put("user_token", form.getOrDefault("token", ""));
                return wrap("userToken", obj("user_token", u != null ? "ok" : "error"));
            }
            case "insert_reportar_bloquear_contacto.php":
                return wrap("reportar_bloquear", obj("statut", "ok",
                        "action", "r".equals(form.get("reportar_bloquear")) ? "report" : "block"));
            case "insererdate.php": {
                Map<String, String> u = find(uid, form.get("id"));
                if (u != null) u.put("lastVisit", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return wrap("date", obj("statut", u != null ? "ok" : "error"));
            }
            default: { // update.php
                Map<String, String> u = find(uid, null);
                if (u == null) return wrap("update", obj("statut", "error"));
                for (String k : UPDATE_KEYS) if (form.containsKey(k)) u.put(k, form.get(k));
                try {
                    int years = Period.between(LocalDate.parse(form.getOrDefault("dateOfBirth", "")), LocalDate.now()).getYears();
                    if (years >= 0) u.put("age", String.valueOf(years));
                } catch (RuntimeException unparsable) { /* keep age */ }
                return wrap("update", obj("statut", "ok"));
            }
        }
    }

    private List<Map<String, String>> deck(Map<String, String> f) {
        String me = f.getOrDefault("User_idUsuarioServidor", "");
        String sex = f.getOrDefault("jeVeuxConnaitre", ""), pays = f.getOrDefault("paysCode", "");
        double la = num(f.get("laUsuarioServidor")), lo = num(f.get("loUsuarioServidor"));
        boolean located = !Double.isNaN(la) && !Double.isNaN(lo);
        double maxDistance = num(f.get("maxDistance"));
        Set<String> seen = new HashSet<>();
        for (Map<String, String> l : recorded.getOrDefault("insert_like_oui_non.php", Collections.<Map<String, String>>emptyList()))
            if (me.equals(l.get("currentUID"))) seen.add(l.get("userId"));
        List<Map<String, String>> cards = new ArrayList<>();
        for (Map<String, String> u : users) {
            String id = u.getOrDefault("user_id", "");
            if (id.equals(me) || seen.contains(id)) continue;
            if (!sex.isEmpty() && !sex.equalsIgnoreCase(u.get("sex"))) continue;
            if (!pays.isEmpty() && !pays.equalsIgnoreCase(u.get("paysCode"))) continue;
            if (!within(u.get("age"), f.get("minAge"), f.get("maxAge"))
                    || !within(u.get("taille"), f.get("minHauteur"), f.get("maxHauteur"))
                    || !within(u.get("poids"), f.get("minPoids"), f.get("maxPoids"))) continue;
            if ("true".equals(f.get("seulmentProfilsAvecPhotos")) && u.getOrDefault("profileImageUrl", "").isEmpty()) continue;
            if ("true".equals(f.get("seulmentProfilsSansEnfants")) && !"no_tengo_hijos".equals(u.get("enfants"))) continue;
            String distance = "";
            if (located) {
                double d = miles(la, lo, num(u.get("latitude")), num(u.get("longtitude")));
                if (!Double.isNaN(maxDistance) && !(d <= maxDistance)) continue;
                distance = Double.isNaN(d) ? "" : String.valueOf(Math.round(d));
            }
            Map<String, String> card = pick(u, Arrays.asList("ID", "user_id", "username", "sex", "profileImageUrl", "paysCode", "ville", "age"));
            card.put("distance", distance);
            cards.add(card);
        }
        double page = num(f.get("pagination"));
        int from = (int) Math.min(cards.size(), PAGE_SIZE * (page > 0 ? page : 0));
        return cards.subList(from, Math.min(cards.size(), from + PAGE_SIZE));
    }

    /** Great-circle distance in miles (haversine, Earth radius 3958.8 mi); NaN when a coordinate is missing. */
    static double miles(double la1, double lo1, double la2, double lo2) {
        double dLa = Math.toRadians(la2 - la1), dLo = Math.toRadians(lo2 - lo1);
        double a = Math.pow(Math.sin(dLa / 2), 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(a));
    }

    /** Inclusive bounds; an empty bound doesn't filter, a value that isn't a number fails any bound. */
    static boolean within(String value, String min, String max) {
        double v = num(value), lo = num(min), hi = num(max);
        return (Double.isNaN(lo) || v >= lo) && (Double.isNaN(hi) || v <= hi);
    }

    static double num(String s) {
        try { return s == null || s.trim().isEmpty() ? Double.NaN : Double.parseDouble(s.trim()); }
        catch (NumberFormatException e) { return Double.NaN; }
    }

    private Map<String, String> find(String userId, String idBd) {
        for (Map<String, String> u : users) if (u.getOrDefault("user_id", "").equals(userId)) return u;
        if (idBd != null && !idBd.isEmpty())
            for (Map<String, String> u : users) if (idBd.equals(u.get("ID"))) return u;
        return null;
    }

    static Map<String, String> pick(Map<String, String> from, List<String> keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, from.getOrDefault(k, ""));
        return out;
    }

    static Map<String, List<Map<String, String>>> wrap(String key, Map<String, String> row) {
        return Collections.singletonMap(key, Arrays.asList(row));
    }

    static Map<String, String> obj(String... keysAndValues) {
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) out.put(keysAndValues[i], keysAndValues[i + 1]);
        return out;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
