// Stand-in for the app's backend server (/align, /submit and the generated pictures), which can't be had here.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BackendServer {
    private static final int SIZE = 256;
    private static final byte[] FAIL = json("fail", "");

    private final Map<String, BufferedImage> faces = new ConcurrentHashMap<>();
    private final Map<String, byte[]> results = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("BackendServer listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ImageIO.setUseCache(false);
        BackendServer backend = new BackendServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", backend::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] png = path.startsWith("/result/") ? results.get(path.substring("/result/".length())) : null;
            if (method.equals("POST") && path.equals("/align")) {
                send(ex, 200, "application/json", align(ex));
            } else if (method.equals("POST") && path.equals("/submit")) {
                send(ex, 200, "application/json", submit(ex));
            } else if (method.equals("GET") && png != null) {
                send(ex, 200, "image/png", png);
            } else {
                send(ex, 404, "application/json", FAIL);
            }
        }
    }

    private byte[] align(HttpExchange ex) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] file = parseMultipart(contentType, ex.getRequestBody().readAllBytes()).get("file1");
        BufferedImage image = file == null ? null : decode(file);
        if (image == null) {
            return FAIL;
        }
        String id = UUID.randomUUID().toString();
        faces.put(id, image);
        return json("success", id);
    }

    private byte[] submit(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        BufferedImage father = faces.get(form.getOrDefault("father_id", ""));
        BufferedImage mother = faces.get(form.getOrDefault("mother_id", ""));
        if (father == null || mother == null) {
            return FAIL;
        }
        BufferedImage child = child(father, mother, number(form.get("genderVal")), number(form.get("ageVal")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(child, "png", out);
        String name = UUID.randomUUID() + ".png";
        results.put(name, out.toByteArray());
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
        return json("success", "http://" + host + "/result/" + name);
    }

    static BufferedImage child(BufferedImage father, BufferedImage mother, double genderVal, double ageVal) {
        BufferedImage a = scaled(father);
        BufferedImage b = scaled(mother);
        double gender = Math.max(-1, Math.min(1, genderVal / 100));
        double age = Math.max(-1, Math.min(1, ageVal / 100));
        int[] tint = gender >= 0 ? new int[] {70, 130, 255} : new int[] {255, 150, 200};
        BufferedImage out = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int pa = a.getRGB(x, y);
                int pb = b.getRGB(x, y);
                double[] c = new double[3];
                for (int i = 0; i < 3; i++) {
                    int shift = 16 - 8 * i;
                    double mix = (((pa >> shift) & 0xff) + ((pb >> shift) & 0xff)) / 2.0;
                    c[i] = mix + (tint[i] - mix) * 0.35 * Math.abs(gender);
                }
                double grey = 0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2];
                int rgb = 0;
                for (int i = 0; i < 3; i++) {
                    double v = age < 0
                            ? c[i] + (255 - c[i]) * 0.3 * -age
                            : (c[i] + (grey - c[i]) * age) * (1 - 0.4 * age);
                    rgb = (rgb << 8) | (int) Math.round(Math.max(0, Math.min(255, v)));
                }
                out.setRGB(x, y, rgb);
            }
        }
        return out;
    }

    private static BufferedImage scaled(BufferedImage source) {
        BufferedImage out = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, SIZE, SIZE, Color.WHITE, null);
        g.dispose();
        return out;
    }

    private static BufferedImage decode(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = contentType == null ? null : param(contentType, "boundary");
        if (boundary == null || boundary.isEmpty()) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int first = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        int start = first < 0 ? -1 : first + delimiter.length - 2;
        while (start >= 0) {
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            for (String line : headers.split("\r\n")) {
                String name = line.regionMatches(true, 0, "content-disposition:", 0, 20) ? param(line, "name") : null;
                if (name != null) {
                    parts.put(name, Arrays.copyOfRange(body, headersEnd + headerEnd.length, next));
                }
            }
            start = next + delimiter.length;
        }
        return parts;
    }

    private static String param(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;:])\\s*" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(decodeUrl(pair.substring(0, eq)), decodeUrl(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decodeUrl(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static double number(String value) {
        try {
            double number = value == null ? 0 : Double.parseDouble(value.trim());
            return Double.isFinite(number) ? number : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] json(String status, String result) {
        String escaped = result.replace("\\", "\\\\").replace("\"", "\\\"");
        return ("{\"status\":\"" + status + "\",\"result\":\"" + escaped + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
