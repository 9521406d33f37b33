package com.priratix.appservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the config server AppConfig talks to (not the real service). It listens on
 * 127.0.0.1 at a free port; a test points the JVM's http.proxyHost/http.proxyPort at it, so it gets
 * the code's requests whatever host they name. It answers from the values it is started with:
 * a GET of LOOKUP_PATH gives the city, a POST gives the strategy (level, count, time1..time24,
 * city), any other GET tells where to look the city up (this server's LOOKUP_PATH, utf-8).
 */
public class ConfigServerStub {
    public static final String LOOKUP_PATH = "/stub-city-lookup";
    /** Every request seen, in order: "METHOD path", then " " and the decoded body for a POST. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    /** times[i] is the value of time(i+1). */
    public ConfigServerStub(final String city, final int level, final int count, final boolean[] times)
            throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                boolean post = "POST".equals(exchange.getRequestMethod());
                String body = URLDecoder.decode(readAll(exchange.getRequestBody()), "utf-8");
                requests.add(exchange.getRequestMethod() + " " + path + (post ? " " + body : ""));
                StringBuilder answer = new StringBuilder();
                if (LOOKUP_PATH.equals(path)) {
                    answer.append(city);
                } else if (post) {
                    answer.append("{\"level\":").append(level).append(",\"count\":").append(count);
                    for (int i = 0; i < times.length; i++)
                        answer.append(",\"time").append(i + 1).append("\":").append(times[i]);
                    answer.append(",\"city\":\"").append(city).append("\"}");
                } else {
                    answer.append("{\"url\":\"http://127.0.0.1:").append(getPort()).append(LOOKUP_PATH)
                            .append("\",\"charset\":\"utf-8\"}");
                }
                byte[] bytes = answer.toString().getBytes("utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1;)
            bytes.write(buffer, 0, n);
        return bytes.toString("utf-8");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
