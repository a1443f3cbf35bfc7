// Stand-in for the payment service's order token server, which can't be had here. It takes the
// order as JSON by POST and issues a new token for one that names a merchant, an order id and an
// amount above 0; any other order is refused with HTTP 400 and an error.
package tokenserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TokenServer {

    /** Starts the server on 127.0.0.1 and the given port (0: a free one), path /token. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer = new JSONObject();
                int code = 400;
                try {
                    JSONObject order = JSON.parseObject(exchange.getRequestBody(), JSONObject.class);
                    if (order == null || isEmpty(order.getString("mchntCd")) || isEmpty(order.getString("orderId"))) {
                        answer.put("error", "merchant and order id are required");
                    } else if (order.getLongValue("orderAmt") <= 0) {
                        answer.put("error", "amount must be above 0");
                    } else {
                        answer.put("order_token", UUID.randomUUID().toString().replace("-", ""));
                        code = 200;
                    }
                } catch (RuntimeException e) {
                    answer.put("error", "not an order: " + e.getMessage());
                }
                byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(code, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("token server on http://127.0.0.1:" + server.getAddress().getPort() + "/token");
    }
}
