/*
 * Stand-in for the payment gateway that the payment library calls (XML_AliasGateway.jsp,
 * v1/transactions/mobile/, v1/tokenizations/). Merchants' signing keys and the known mobile
 * tokens come from gateway.properties. See StandInServer.
 */
package standin;

import static standin.StandInServer.quote;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PaymentGateway {
    private final Properties data;
    private final Map<String, String> aliases = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    PaymentGateway(Properties data) {
        this.data = data;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/XML_AliasGateway.jsp")) {
            StandInServer.reply(exchange, 200, "text/xml", alias(StandInServer.body(exchange)));
        } else if (path.endsWith("/v1/transactions/mobile/")) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String token = authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
            String transaction = data.getProperty("mobile." + token);
            if (transaction == null) {
                StandInServer.reply(exchange, 401, "application/json", error("UNKNOWN_TOKEN", "Unknown mobile token"));
                return;
            }
            String[] parts = transaction.split(" ");
            StandInServer.reply(exchange, 200, "application/json", "{\"mobileToken\":" + quote(token)
                    + ",\"amount\":" + parts[0] + ",\"currency\":" + quote(parts[1]) + ",\"refno\":" + quote(parts[2]) + "}");
        } else if (path.endsWith("/v1/tokenizations/")) {
            String request = StandInServer.body(exchange).trim();
            if (!request.startsWith("{") || !request.endsWith("}")) {
                StandInServer.reply(exchange, 400, "application/json", error("INVALID_JSON", "The body is no JSON object"));
                return;
            }
            StandInServer.reply(exchange, 200, "application/json",
                    "{\"tokenizationId\":" + quote(String.valueOf(ids.incrementAndGet())) + ",\"request\":" + request + "}");
        } else {
            StandInServer.reply(exchange, 404, "text/plain", "Not found");
        }
    }

    /** Checks the request's HmacMD5 signature with the merchant's key, then aliases the card. */
    private String alias(String xml) {
        String merchantId = find(xml, "merchantId=\"([^\"]*)\"");
        String cardNumber = find(xml, "<cardno>([^<]*)</cardno>");
        String key = data.getProperty("merchant." + merchantId + ".key");
        String result;
        if (key == null) {
            result = "<error><errorCode>2000</errorCode><errorMessage>Unknown merchant</errorMessage></error>";
        } else if (!sign(key, merchantId + cardNumber).equals(find(xml, "<iSign>([^<]*)</iSign>"))) {
            result = "<error><errorCode>1004</errorCode><errorMessage>Invalid signature</errorMessage></error>";
        } else {
            String alias = aliases.computeIfAbsent(cardNumber, c -> String.valueOf(ids.incrementAndGet()));
            String masked = cardNumber.substring(0, 6) + "xxxxxx" + cardNumber.substring(cardNumber.length() - 4);
            result = "<aliasCC>" + alias + "</aliasCC><maskedCC>" + masked + "</maskedCC>"
                    + "<uppTransactionId>" + ids.incrementAndGet() + "</uppTransactionId>";
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<aliasCCService version=\"1\"><body merchantId=\""
                + merchantId + "\"><alias><response>" + result + "</response></alias></body></aliasCCService>";
    }

    private static String sign(String hexKey, String text) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(HexFormat.of().parseHex(hexKey), "HmacMD5"));
            return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    private static String error(String code, String message) {
        return "{\"error\":{\"code\":" + quote(code) + ",\"message\":" + quote(message) + "}}";
    }
}
