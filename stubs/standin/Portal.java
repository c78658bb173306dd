/*
 * Stand-in for the portal's server (save.php and its forms, datatrans_success.php), written from
 * the app's calls. It checks fridges, products and exit doors against portal.properties and keeps
 * what the app sends in memory. See StandInServer.
 */
package standin;

import static standin.StandInServer.quote;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Portal {
    private static final Pattern ITEM = Pattern.compile("(?:de)?stock_items\\[(\\d+)]\\[(\\w+)]");

    private final Properties data;
    private final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();
    private final AtomicInteger topUpIds;

    Portal(Properties data) {
        this.data = data;
        this.topUpIds = new AtomicInteger(Integer.parseInt(data.getProperty("topup.first", "1")));
    }

    /** What was accepted for a form (or "datatrans_success"), oldest first, each as its fields. */
    public synchronized List<Map<String, String>> records(String form) {
        return new ArrayList<>(records.getOrDefault(form, Collections.emptyList()));
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = StandInServer.form(StandInServer.body(exchange));
        String answer;
        if (path.equals("/app/save.php")) {
            answer = save(fields);
        } else if (path.equals("/app/datatrans_success.php")) {
            record("datatrans_success", fields);
            answer = "{\"return\":1,\"id\":" + quote(String.valueOf(topUpIds.getAndIncrement())) + "}";
        } else {
            StandInServer.reply(exchange, 404, "text/plain", "Not found");
            return;
        }
        StandInServer.reply(exchange, 200, "application/json", answer);
    }

    private String save(Map<String, String> fields) {
        String form = String.valueOf(fields.get("form"));
        switch (form) {
            case "check-fridge": {
                String kind = data.getProperty("fridge." + fields.get("model"));
                if (kind == null) {
                    return refusal("Unknown fridge: " + fields.get("model"));
                }
                return "{\"return\":1,\"msg\":\"Fridge found\",\"is_special\":" + kind.equals("special") + "}";
            }
            case "check-product-code": {
                String name = data.getProperty("product." + fields.get("barcode"));
                if (name == null) {
                    return refusal("Unknown product code: " + fields.get("barcode"));
                }
                return "{\"return\":1,\"msg\":\"Product found\",\"data\":{\"product_name\":" + quote(escape(escape(name))) + "}}";
            }
            case "mark-driver-attendance": {
                String door = data.getProperty("door." + fields.get("code"));
                if (door == null) {
                    return refusal("Unknown exit door code");
                }
                record(form, fields);
                return accepted("Attendance marked at " + door + " for employee " + fields.get("employee_id"));
            }
            case "addToken":
                if (fields.get("token") == null || fields.get("employee_id") == null) {
                    return refusal("Token and employee are required");
                }
                record(form, fields);
                return accepted("Token saved");
            case "add-fridge_images": {
                int count = 0;
                while (fields.containsKey("images[" + count + "]")) {
                    count++;
                }
                if (count == 0) {
                    return refusal("No image received");
                }
                record(form, fields);
                return accepted(count + " image(s) saved for visit " + fields.get("visit_id"));
            }
            case "merchandiser_fridge_add_stock":
            case "merchandiser_fridge_destock": {
                Map<Integer, Map<String, String>> items = new TreeMap<>();
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    Matcher m = ITEM.matcher(field.getKey());
                    if (m.matches()) {
                        items.computeIfAbsent(Integer.valueOf(m.group(1)), i -> new LinkedHashMap<>()).put(m.group(2), field.getValue());
                    }
                }
                if (items.isEmpty()) {
                    return refusal("No item received");
                }
                record(form, fields);
                String done = form.endsWith("destock") ? "destocked" : "stocked";
                return accepted(items.size() + " item(s) " + done + " in fridge " + fields.get("merchandiser_fridge"));
            }
            default:
                return refusal("Unknown form: " + form);
        }
    }

    private synchronized void record(String form, Map<String, String> fields) {
        records.computeIfAbsent(form, f -> new ArrayList<>()).add(fields);
    }

    private static String accepted(String message) {
        return "{\"return\":1,\"msg\":" + quote(message) + "}";
    }

    private static String refusal(String message) {
        return "{\"return\":0,\"msg\":" + quote(message) + "}";
    }

    /** HTML-escapes text as the portal writes names: markup characters and non-ASCII as entities. */
    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '&') {
                out.append("&amp;");
            } else if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '"') {
                out.append("&quot;");
            } else if (c > 0x7e) {
                out.append("&#").append((int) c).append(';');
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
