/*
 * Stand-in for the service's panel server, which cannot be had here: a small working replacement
 * on 127.0.0.1 that answers every request the app sends (see ../shared/PROJECT.md) from the data
 * file stubs/panel/panel.json. Devices, first logins, reviews and usage reports are kept in memory;
 * remaining days, expiry, device limits and device lists are computed from the data and the
 * request. The values the app decrypts go out through the app's own Crypto.
 */
package panel;

import com.ixmetec.dvpn.utils.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PanelServer {
    private static final String[] ENCRYPTED_LINKS = {"telegram_channel_id", "telegram_support_id", "buy_acc_link",
            "test_acc_link", "recharge_acc_link", "instagram_link"};

    /** The data file's content; tests may change it while the server runs. */
    public final JSONObject data;
    /** Every request's parameters, in arrival order, "Req" holding the action. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    /** Actions answered with an HTML error page and this HTTP status, as a failing panel does. */
    public final Map<String, Integer> errorPages = new ConcurrentHashMap<>();
    /** Actions answered only after this many milliseconds, as a slow panel does. */
    public final Map<String, Long> delays = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PanelServer(String dataFile, int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters of each recorded request with this action. */
    public List<Map<String, String>> requests(String action) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (requests) {
            for (Map<String, String> request : requests) {
                if (action.equals(request.get("Req"))) found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            if (exchange.getRequestURI().getPath().endsWith(".apk")) {
                body = "stand-in installer package\n".getBytes(StandardCharsets.UTF_8);
                type = "application/vnd.android.package-archive";
            } else {
                Map<String, String> params = new LinkedHashMap<>();
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                requests.add(params);
                String action = params.getOrDefault("Req", "");
                Thread.sleep(delays.getOrDefault(action, 0L));
                if (errorPages.containsKey(action)) {
                    body = "<html><body>Server error</body></html>".getBytes(StandardCharsets.UTF_8);
                    type = "text/html";
                    code = errorPages.get(action);
                } else synchronized (this) {
                    body = answer(params).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            body = new byte[0];
        } catch (JSONException e) {
            body = ("{\"STATUS\":\"ERROR\",\"MESSAGE\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(Map<String, String> params) throws JSONException {
        String action = params.getOrDefault("Req", "");
        JSONObject user = data.getJSONObject("users").optJSONObject(params.getOrDefault("user", ""));
        boolean signedIn = user != null && user.getString("password").equals(params.get("pass"));
        switch (action) {
            case "GETAPPDETAILS":
                return appDetails().toString();
            case "GETFILEDETAILS":
                JSONArray files = new JSONArray();
                JSONObject configs = data.getJSONObject("files");
                for (Iterator<String> ids = configs.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    String config = configs.getString(id).replace("{port}", String.valueOf(server.getAddress().getPort()));
                    files.put(new JSONObject().put("id", id).put("file", Crypto.EncryptThis(config)).put("CertFile", ""));
                }
                return new JSONObject().put("Files", files).toString();
            case "GETFAQ":
                return data.getJSONObject("faq").toString();
            case "GETPOPUPADSDETAILS":
                JSONArray popups = new JSONArray(data.getJSONArray("popups").toString().replace("{base}", baseUrl()));
                return new JSONObject().put("popupshowtype", data.getString("popupshowtype")).put("popupdatails", popups).toString();
            case "NEWDEVICE":
                if (!signedIn) return status("WRONG");
                JSONArray devices = user.getJSONArray("devices");
                if (indexOf(devices, params.get("device")) >= 0) return status("SUCCESS");
                if (devices.length() >= user.getInt("max_devices")) return status("ERROR");
                devices.put(params.get("device"));
                return status("SUCCESS");
            case "AUTH":
                return signedIn ? account(user, params.get("device")).toString() : status("ERROR");
            case "DEVICELIST":
                if (!signedIn) return status("ERROR");
                return new JSONObject().put("STATUS", "SUCCESS").put("ListDevice", join(user.getJSONArray("devices"))).toString();
            case "DEVICEDEL":
            case "DELDEVICE":
                if (user == null) return status("ERROR");
                int index = indexOf(user.getJSONArray("devices"), params.get("device"));
                if (index < 0) return status("ERROR");
                user.getJSONArray("devices").remove(index);
                return status("SUCCESS");
            case "FIRSTLOGIN":
                if (user == null) return status("ERROR");
                if (user.getString("first_login_date").isEmpty()) user.put("first_login_date", LocalDate.now().toString());
                return status("SUCCESS");
            case "USEDPROTOCOL":
            case "USERREVIEW":
                return status("SUCCESS");
            default:
                return status("ERROR");
        }
    }

    private JSONObject appDetails() throws JSONException {
        JSONObject details = new JSONObject(data.getJSONObject("config").toString());
        for (String key : ENCRYPTED_LINKS) {
            details.put(key, Crypto.EncryptThis(details.getString(key)));
        }
        JSONArray servers = new JSONArray();
        String marker = data.getString("own_account_marker");
        for (int i = 0; i < data.getJSONArray("servers").length(); i++) {
            JSONObject server = new JSONObject(data.getJSONArray("servers").getJSONObject(i).toString());
            // the marker asks the app for the signed-in account's own credentials and goes out as it is
            if (!marker.equals(server.getString("serverusername"))) {
                server.put("serverusername", Crypto.EncryptThis(server.getString("serverusername")));
            }
            server.put("serverpassword", Crypto.EncryptThis(server.getString("serverpassword")));
            servers.put(server);
        }
        return details.put("freeservers", servers);
    }

    private JSONObject account(JSONObject user, String device) throws JSONException {
        long remainDays = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(user.getString("exp_date")));
        JSONArray devices = user.getJSONArray("devices");
        int free = user.getInt("max_devices") - devices.length();
        return new JSONObject().put("STATUS", "SUCCESS")
                .put("user_id", user.getString("user_id"))
                .put("creation_date", user.getString("creation_date"))
                .put("first_login_date", user.getString("first_login_date"))
                .put("exp_date", user.getString("exp_date"))
                .put("credit", user.getString("credit"))
                .put("remain_days", String.valueOf(Math.max(remainDays, 0)))
                .put("isExpired", remainDays < 0)
                .put("remain_device", free > 0 ? String.valueOf(free) : "-1")
                // this device's key when it is registered, else every registered device
                .put("devices", indexOf(devices, device) >= 0 ? device : join(devices))
                .put("group_name", user.getString("group_name"));
    }

    private static String status(String status) {
        return "{\"STATUS\":\"" + status + "\"}";
    }

    private static int indexOf(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) return i;
        }
        return -1;
    }

    private static String join(JSONArray array) throws JSONException {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            joined.append(i == 0 ? "" : "&&").append(array.getString(i));
        }
        return joined.toString();
    }
}
