/*
 * Stand-in for the game's web server, which can't be had here. A plain HTTP server on loopback:
 * a POST reads the wrapper's <com2ushub type="..."> request and answers it, one tag to a line,
 * from what was posted (rewards, rankings, item log); a GET serves the files of a folder.
 * Start it on its own with: java stubs/gameserver/GameServer.java PORT REWARD FOLDER
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class GameServer {
    private final int reward;
    private final File folder;
    private HttpServer server;

    /** Gold pending per udid: each new udid gets one reward; a confirm clears it. */
    public final Map<String, Integer> pendingGold = new HashMap<>();
    /** Per mode, per uid: the best score and its icon. */
    private final Map<String, Map<String, int[]>> rankings = new HashMap<>();
    /** Per uid: the last rune1..rune5 and gold1..gold5 sent. */
    public final Map<String, Map<String, Integer>> itemLogs = new HashMap<>();

    public static void main(String[] args) throws IOException {
        new GameServer(Integer.parseInt(args[1]), new File(args[2])).start(Integer.parseInt(args[0]));
    }

    public GameServer(int reward, File folder) {
        this.reward = reward;
        this.folder = folder;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        if (exchange.getRequestMethod().equals("GET")) {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        } else {
            body = answer(exchange.getRequestBody().readAllBytes()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(byte[] request) {
        String type = "";
        List<String> lines = new ArrayList<>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request)).getDocumentElement();
            type = root.getAttribute("type");
            switch (type) {
                case "gsa_astar2_gold":
                    lines.add(tag("increasegold", pendingGold.computeIfAbsent(value(root, "udid"), udid -> reward)));
                    break;
                case "gsa_astar2_gold_confirm":
                    pendingGold.put(value(root, "udid"), 0);
                    break;
                case "gsa_astar2_ranking_set_data": {
                    Map<String, int[]> table = rankings.computeIfAbsent(value(root, "mode"), mode -> new HashMap<>());
                    int score = Integer.parseInt(value(root, "score"));
                    int icon = Integer.parseInt(value(root, "icon"));
                    String uid = value(root, "uid");
                    int[] best = table.get(uid);
                    if (best == null || score > best[0])
                        table.put(uid, new int[] {score, icon});
                    break;
                }
                case "gsa_astar2_ranking_global": {
                    List<Map.Entry<String, int[]>> ranked =
                            new ArrayList<>(rankings.getOrDefault(value(root, "mode"), Map.of()).entrySet());
                    ranked.sort((a, b) -> a.getValue()[0] != b.getValue()[0]
                            ? Integer.compare(b.getValue()[0], a.getValue()[0]) : a.getKey().compareTo(b.getKey()));
                    String uid = value(root, "uid");
                    for (int i = 0; i < ranked.size(); i++) {
                        if (ranked.get(i).getKey().equals(uid))
                            rankLines(lines, "myrankdata", "myrank", i + 1, ranked.get(i));
                    }
                    for (int i = 0; i < ranked.size() && i < 20; i++)
                        rankLines(lines, "rankdata", "rank", i + 1, ranked.get(i));
                    break;
                }
                case "gsa_astar2_itemlog": {
                    Map<String, Integer> counts = new TreeMap<>();
                    for (int i = 1; i <= 5; i++) {
                        counts.put("rune" + i, Integer.valueOf(value(root, "rune" + i)));
                        counts.put("gold" + i, Integer.valueOf(value(root, "gold" + i)));
                    }
                    itemLogs.put(value(root, "uid"), counts);
                    break;
                }
                default:
                    return reply(type, "900", "UNKNOWN TYPE", List.of());
            }
        } catch (Exception e) {
            return reply(type, "900", "BAD REQUEST", List.of());
        }
        return reply(type, "100", "OK|NOT", lines);
    }

    private static String value(Element root, String name) {
        return root.getElementsByTagName(name).item(0).getTextContent();
    }

    private static String tag(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    private static void rankLines(List<String> lines, String element, String attribute, int rank,
            Map.Entry<String, int[]> entry) {
        lines.add("<" + element + " " + attribute + "=\"" + rank + "\">");
        lines.add(tag("nickname", entry.getKey()));
        lines.add(tag("score", entry.getValue()[0]));
        lines.add(tag("icon", entry.getValue()[1]));
        lines.add("</" + element + ">");
    }

    private static String reply(String type, String result, String message, List<String> lines) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
        out.append("<com2ushub type=\"").append(type).append("\">\r\n");
        out.append(tag("result", result)).append("\r\n");
        out.append(tag("resultmsg", message)).append("\r\n");
        for (String line : lines)
            out.append(line).append("\r\n");
        return out.append("</com2ushub>\r\n").toString();
    }
}
