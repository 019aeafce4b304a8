// Replacement of the app's API server (not the real one): plain Java on com.sun.net.httpserver, in
// memory, started in-process by the tests and the start on 127.0.0.1 and a free port. It answers the
// endpoints the app calls in the shape the app parses: {"status":"0","msg":"...","data":...}; status
// "-5" is a lost login. Each area's endpoints are registered by one class of this package. It also
// answers over https on a second free port (ServerTls makes its certificate), where the app fetches
// chapter files, uploaded files and the seeded rows' art (small plain PNGs of one colour each).
// Requests are answered in parallel.
package com.calnelor.app.ojiasns.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ApiServer {

    /** One endpoint: what it returns becomes "data" (a String stays a string, null leaves it out);
     *  a byte[] is sent as it is, as a downloaded file. */
    public interface Endpoint {
        Object handle(Call call) throws ApiError;
    }

    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final HttpServer http;
    /** The same endpoints over https: the app fetches chapter files, uploads and art only so. */
    private final HttpsServer https;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    public ApiServer() {
        // bound at once, so that the seeds can give the URLs of their art
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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

    /** The https URL of a small PNG of one colour (0xRRGGBB) that this server serves: art of a seeded row. */
    public String art(int rgb) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) {
            image.setRGB(i % 16, i / 16, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String path = String.format("/art/%06x.png", rgb);
        on(path, call -> png.toByteArray());
        return httpsUrl() + path;
    }

    /** Starts on 127.0.0.1 and a free port and returns the base URL, e.g. http://127.0.0.1:41234 */
    public String start() throws IOException {
        http.createContext("/", this::serve);
        http.setExecutor(threads);
        http.start();
        https.setHttpsConfigurator(new HttpsConfigurator(ServerTls.context()));
        https.createContext("/", this::serve);
        https.setExecutor(threads);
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
        http.stop(0);
        https.stop(0);
        threads.shutdownNow();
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
