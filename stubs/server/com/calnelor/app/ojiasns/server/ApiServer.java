// Replacement of the app's API server (not the real one): plain Java on com.sun.net.httpserver, in
// memory, started in-process by the tests and the start on 127.0.0.1 and a free port. It answers the
// endpoints the app calls in the shape the app parses: {"status":"0","msg":"...","data":...}; status
// "-5" is a lost login. Each area's endpoints are registered by one class of this package. Chapter
// files are also served over https on a second free port (ServerTls makes its certificate).
package com.calnelor.app.ojiasns.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ApiServer {

    /** One endpoint: what it returns becomes "data" (a String stays a string, null leaves it out);
     *  a byte[] is sent as it is, as a downloaded file. */
    public interface Endpoint {
        Object handle(Call call) throws ApiError;
    }

    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private HttpServer http;
    /** Serves the chapter files (BookEndpoints' /chapters/...) over https: the app fetches them only so. */
    private HttpsServer https;

    public ApiServer() {
        // each area's endpoints
        BaseEndpoints.register(this);
        AccountEndpoints.register(this);
        ProfileEndpoints.register(this);
        BookEndpoints.register(this);
        HomeEndpoints.register(this);
        ReaderEndpoints.register(this);
        BarEndpoints.register(this);
        GiftEndpoints.register(this);
        WalletEndpoints.register(this);
        MineEndpoints.register(this);
        SearchEndpoints.register(this);
        VersionEndpoints.register(this);
    }

    /** Registers an endpoint; the app's paths are matched without a trailing ".do". */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(strip(path), endpoint);
    }

    /** Starts on 127.0.0.1 and a free port and returns the base URL, e.g. http://127.0.0.1:41234 */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ServerTls.context()));
        https.createContext("/chapters/", this::serve);
        https.start();
        return baseUrl();
    }

    /** Starts and points the app at this server (the system properties that ApiHost, PushConfigFactory
     *  for the push server and MyFragment for its task rows read). */
    public String startForApp() throws IOException {
        String url = start();
        System.setProperty("api.host", url);
        System.setProperty("push.host", url);
        System.setProperty("m.host", url);
        // the app's https connections trust this server's certificate (and only it)
        SSLContext.setDefault(ServerTls.context());
        HttpsURLConnection.setDefaultSSLSocketFactory(ServerTls.context().getSocketFactory());
        return url;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The https listener's base URL, e.g. https://127.0.0.1:41235 */
    public String httpsUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
    }

    private static String strip(String path) {
        return path.endsWith(".do") ? path.substring(0, path.length() - 3) : path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject(true);
        int code = 200;
        try {
            Call call = new Call(exchange, store);
            Endpoint endpoint = endpoints.get(strip(call.path));
            if (endpoint == null) {
                code = 404;
                answer.put("status", "404");
                answer.put("msg", "no such endpoint: " + call.path);
            } else {
                Object data = endpoint.handle(call);
                if (data instanceof byte[]) {
                    exchange.sendResponseHeaders(200, ((byte[]) data).length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write((byte[]) data);
                    }
                    return;
                }
                answer.put("status", "0");
                answer.put("msg", "ok");
                if (data != null) {
                    answer.put("data", data instanceof String ? data : JSON.toJSON(data));
                }
            }
        } catch (ApiError e) {
            answer.put("status", e.status);
            answer.put("msg", e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            answer.put("status", "500");
            answer.put("msg", String.valueOf(e));
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
