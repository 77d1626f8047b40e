/*
 * Stand-in for Baidu's reverse-geocoding web API (http://api.map.baidu.com/geocoder/v2/), which
 * JSBridge.getAddress posts to. A small local server (plain JDK HttpServer) that answers from its
 * own table of a few places: the place nearest to the asked location. The start runner points the
 * JVM's HTTP proxy (http.proxyHost/http.proxyPort) at it, so the app's request reaches it unchanged
 * in absolute-URI form; any other address is answered 404. The ak is not checked.
 * Request (form body or query): location=lat,lng&ak=..&output=json&pois=1.
 * Answer (JSON, as output=json asks): {"status":0,"result":{"location":{..},"formatted_address":..,
 * "addressComponent":{"country","province","city","district","street","street_number"}}};
 * a location that is not two numbers gets {"status":2,"message":"Parameter Invalid"}.
 */
package com.pelronor.hybird.md.engine.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GeocoderStandIn {
    // 纬度, 经度, 省, 市, 区, 街道, 门牌号
    private static final String[][] PLACES = {
            {"30.3527", "112.1905", "湖北省", "荆州市", "荆州区", "荆中路", "128号"},
            {"30.3162", "112.2556", "湖北省", "荆州市", "沙市区", "北京中路", "36号"},
            {"30.5931", "114.3054", "湖北省", "武汉市", "江岸区", "沿江大道", "180号"},
            {"39.9087", "116.3975", "北京市", "北京市", "东城区", "东长安街", ""},
            {"31.2317", "121.4726", "上海市", "上海市", "黄浦区", "人民大道", "200号"},
    };

    private HttpServer server;

    public int start() throws IOException {
        return start(0);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        // 经代理来的请求行是绝对地址, getPath 仍是 /geocoder/v2/
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        if (host == null || !host.startsWith("api.map.baidu.com") || path == null || !path.startsWith("/geocoder/v2")) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not Found: this stand-in answers only api.map.baidu.com/geocoder/v2/");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
        send(exchange, 200, "application/json; charset=utf-8", reverse(params.get("location")));
    }

    // location 是 "纬度,经度"
    private String reverse(String location) {
        double lat;
        double lng;
        try {
            String[] parts = location.split(",");
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (Exception e) {
            return "{\"status\":2,\"message\":\"Parameter Invalid\"}";
        }
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return "{\"status\":2,\"message\":\"Parameter Invalid\"}";
        }
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : PLACES) {
            double dLat = lat - Double.parseDouble(place[0]);
            double dLng = (lng - Double.parseDouble(place[1])) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        // 直辖市不重复写市名
        String address = nearest[2] + (nearest[3].equals(nearest[2]) ? "" : nearest[3]) + nearest[4] + nearest[5] + nearest[6];
        // The pois=1 in the request is ignored, so this answer has no pois list. Baidu's geocoder
        // returns nearby points of interest in result.pois when pois=1.
        return String.format(Locale.ROOT, "{\"status\":0,\"result\":{\"location\":{\"lng\":%s,\"lat\":%s},"
                        + "\"formatted_address\":\"%s\",\"addressComponent\":{\"country\":\"中国\",\"province\":\"%s\","
                        + "\"city\":\"%s\",\"district\":\"%s\",\"street\":\"%s\",\"street_number\":\"%s\"}}}",
                lng, lat, address, nearest[2], nearest[3], nearest[4], nearest[5], nearest[6]);
    }

    private static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                params.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
