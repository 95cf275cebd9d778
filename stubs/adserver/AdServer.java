// Stand-in for the ad network (not the real service), for local runs and tests: see the class comment.
package adserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the ad network of the embedded ad SDK, for local runs and tests only: it is not the
 * real service. Runs send every HTTP request to it as their proxy (http.proxyHost/http.proxyPort,
 * absolute URIs) or as the SDK's gateway (ad.gateway), so it answers by path whatever the host:
 * reqad gives the ads of its data file in turn, prsad/cacapp/clkad/effad are logged and accepted
 * (effad with the ad clicked last), clkad also carries the landing page of the ad last shown, images whose name ends in _WxH.png or
 * _WxH.gif are drawn at that size (the GIF animated), /files/pic/N.png is an N-wide frame strip
 * and /staticmap a plain map of the asked size=WxH. The da parameter is not read.
 * Run: {@code java -cp target/test-classes adserver.AdServer <port> [data file]} (default
 * stubs/adserver/ads.txt).
 */
public final class AdServer implements HttpHandler {

    private static final String OK = "{\"result\":{\"code\":0,\"msg\":\"\"}";
    private static final Pattern ADID = Pattern.compile("\"adid\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");

    private final HttpServer server;
    private final List<String> ads = new ArrayList<String>();
    private final Map<String, String> pages = new HashMap<String, String>();
    /** Reports received, e.g. "clkad T1a": with the id of the ad last shown (effad: last clicked). */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private int next;
    private String served;
    private String shown;
    private String clicked;

    public AdServer(int port, String dataFile) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            if (line.startsWith("ad ")) {
                ads.add(line.substring(3).trim());
            } else if (line.startsWith("page ")) {
                int space = line.indexOf(' ', 5);
                pages.put(line.substring(5, space), line.substring(space + 1).trim());
            }
        }
        in.close();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        String route = path.substring(path.lastIndexOf('/') + 1);
        String json = null;
        byte[] image = null;
        if (route.equals("reqad") && !ads.isEmpty()) {
            String ad = ads.get(next++ % ads.size());
            Matcher m = ADID.matcher(ad);
            served = m.find() ? m.group(1) : null;
            json = OK + ",\"data\":" + ad + "}";
        } else if (route.equals("prsad") || route.equals("cacapp") || route.equals("clkad") || route.equals("effad")) {
            if (route.equals("prsad")) {
                shown = served;
            } else if (route.equals("clkad")) {
                clicked = shown;
            }
            String ad = route.equals("effad") ? clicked : shown;
            reports.add(route + " " + ad);
            String page = route.equals("clkad") ? pages.get(shown) : null;
            json = OK + (page != null ? ",\"data\":" + page : "") + "}";
        } else if (path.startsWith("/files/pic/")) {
            image = png(strip(Integer.parseInt(route.replaceAll("\\D", ""))));
        } else if (route.equals("staticmap")) {
            Matcher m = SIZE.matcher(query.substring(query.indexOf("size=") + 5));
            image = m.find() ? png(map(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)))) : null;
        } else {
            Matcher m = Pattern.compile("_(\\d+)x(\\d+)\\.(png|gif)$").matcher(route);
            if (m.find()) {
                int w = Integer.parseInt(m.group(1));
                int h = Integer.parseInt(m.group(2));
                image = m.group(3).equals("gif") ? gif(w, h, route.hashCode()) : png(picture(w, h, route.hashCode(), 0));
            }
        }
        byte[] body = json != null ? json.getBytes("UTF-8") : image;
        System.out.println("ad stand-in: " + exchange.getRequestHeaders().getFirst("Host") + path + (route.equals("staticmap") ? "?" + query : "")
                + (json != null && !route.equals("reqad") ? " (ad " + (route.equals("effad") ? clicked : shown) + ")" : "")
                + (route.equals("reqad") ? " -> " + served : "") + (body == null ? " -> 404" : ""));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", json != null ? "application/json; charset=utf-8" : "image/" + (route.endsWith(".gif") ? "gif" : "png"));
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The frame strip drawn at the banner's top edge. */
    private static BufferedImage strip(int width) {
        BufferedImage image = new BufferedImage(width, 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFCC33));
        g.fillRect(0, 0, width, 2);
        return image;
    }

    /** A picture in colours taken from the name: bands, and a disc at a place set by frame. */
    private static BufferedImage picture(int w, int h, int seed, int frame) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color base = new Color(0x404040 | (seed & 0xBFBFBF));
        g.setColor(base);
        g.fillRect(0, 0, w, h);
        g.setColor(base.brighter());
        for (int x = -h; x < w; x += 12) {
            g.fillPolygon(new int[] {x, x + 6, x + 6 + h, x + h}, new int[] {0, 0, h, h}, 4);
        }
        int d = Math.max(4, Math.min(w, h) - 6);
        g.setColor(Color.WHITE);
        g.fillOval(3 + frame * Math.max(0, w - d - 6) / 3, (h - d) / 2, d, d);
        return image;
    }

    /** A plain street map with a marker in the middle. */
    private static BufferedImage map(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEE8D8));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xAAD3F0));
        g.fillRect(0, h * 2 / 3, w, 14);
        g.setColor(Color.WHITE);
        for (int i = 20; i < Math.max(w, h); i += 40) {
            g.fillRect(i, 0, 5, h);
            g.fillRect(0, i, w, 5);
        }
        g.setColor(new Color(0x22AA44));
        g.fillOval(w / 2 - 6, h / 2 - 6, 12, 12);
        return image;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Four frames of the picture, 300 ms each, the disc moving across. */
    private static byte[] gif(int w, int h, int seed) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersBySuffix("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream stream = ImageIO.createImageOutputStream(out);
        writer.setOutput(stream);
        writer.prepareWriteSequence(null);
        for (int frame = 0; frame < 4; frame++) {
            BufferedImage image = picture(w, h, seed, frame);
            IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
            String format = meta.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
            IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
            control.setAttribute("disposalMethod", "none");
            control.setAttribute("userInputFlag", "FALSE");
            control.setAttribute("transparentColorFlag", "FALSE");
            control.setAttribute("delayTime", "30");
            control.setAttribute("transparentColorIndex", "0");
            root.appendChild(control);
            meta.setFromTree(format, root);
            writer.writeToSequence(new IIOImage(image, null, meta), null);
        }
        writer.endWriteSequence();
        stream.close();
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: AdServer <port> [data file]");
            System.exit(2);
        }
        AdServer server = new AdServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/adserver/ads.txt");
        System.out.println("ad server stand-in on 127.0.0.1:" + args[0] + ": " + server.ads.size() + " ads, " + server.pages.size() + " landing pages");
    }
}
