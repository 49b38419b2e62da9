/*
 * Stand-in for the game's servers (not rebuilt): one https server on this machine that answers the
 * addresses the code names (api, backend, scores, cloud sync, analytics and bundle hosts, which
 * host/hosts maps to this machine), reached through a CONNECT proxy set as the JVM's https proxy,
 * with a certificate made here by the JDK's keytool for every name in that hosts file and trusted
 * by this JVM. Config, server feedback, consent and the pack files come from answers.json beside
 * this file; scores, the cloud save and analytics batches are kept in memory while it runs.
 */
package standin.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class GameServers {
    private static final char[] PASSWORD = "game-servers".toCharArray();
    private static GameServers running;

    private final JSONObject answers;
    /** Best score per mission, per player (UUID): {name, score}. */
    private final Map<Integer, Map<String, Object[]>> scores = new TreeMap<>();
    /** The cloud save and the installation that sent it. */
    private byte[] cloudSave;
    private String cloudSaveOwner;
    /** The analytics batches received: their events, one JSON event per line. */
    public final List<String> analyticsBatches = new CopyOnWriteArrayList<>();

    private GameServers(JSONObject answers) {
        this.answers = answers;
    }

    /**
     * Starts the servers once in this JVM and points its https connections at them; a later start
     * (the next test's) is a new run of the servers, which keeps nothing of the earlier one's.
     */
    public static synchronized GameServers start() throws Exception {
        if (running != null) {
            synchronized (running) {
                running.scores.clear();
                running.cloudSave = null;
                running.cloudSaveOwner = null;
                running.analyticsBatches.clear();
            }
            return running;
        }
        JSONObject answers = new JSONObject(read(new File("stubs/standin/servers/answers.json")));
        // The server feedback: the app's own fallback answer (the ad waterfalls) and this file's additions.
        JSONObject feedback = new JSONObject(read(new File(answers.getString("serverFeedbackDefaults"))));
        JSONObject additions = answers.getJSONObject("serverFeedback");
        for (Iterator<String> keys = additions.keys(); keys.hasNext(); ) {
            String key = keys.next();
            feedback.put(key, additions.get(key));
        }
        answers.put("serverFeedback", feedback);
        GameServers servers = new GameServers(answers);
        KeyStore keys = keyStore();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        https.createContext("/", exchange -> {
            try {
                servers.answer(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, new byte[0]);
            }
        });
        https.start();
        int proxyPort = startProxy(https.getAddress().getPort());

        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxyPort));
        running = servers;
        return servers;
    }

    /** The key and certificate for the names in the hosts file, made once by keytool and kept. */
    private static KeyStore keyStore() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "game-servers.p12");
        if (!file.exists()) {
            Set<String> names = new LinkedHashSet<>();
            for (String line : Files.readAllLines(new File(System.getProperty("jdk.net.hosts.file", "host/hosts")).toPath())) {
                if (line.startsWith("#")) continue;
                String[] words = line.trim().split("\\s+");
                for (int i = 1; i < words.length; i++) names.add("dns:" + words[i]);
            }
            File made = new File(file.getPath() + ".new");
            made.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "servers",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=game servers", "-ext", "SAN=" + String.join(",", names),
                    "-storetype", "PKCS12", "-keystore", made.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .inheritIO().start();
            if (keytool.waitFor() != 0 || !made.renameTo(file)) throw new IOException("keytool could not make " + file);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    /** Answers CONNECT host:443 and pipes the connection to the https server. */
    private static int startProxy(int httpsPort) throws IOException {
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> {
                    InputStream in = client.getInputStream();
                    int last = 0;
                    for (int b; (b = in.read()) != -1; ) {
                        last = (last << 8 | b) & 0xffffffff;
                        if (last == 0x0d0a0d0a) break;
                    }
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsPort);
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    daemon(() -> pipe(server.getInputStream(), client.getOutputStream(), client));
                    pipe(in, server.getOutputStream(), server);
                });
            }
        });
        return proxy.getLocalPort();
    }

    private static void pipe(InputStream in, OutputStream out, Socket target) throws IOException {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } finally {
            target.shutdownOutput();
        }
    }

    private interface Work {
        void run() throws Exception;
    }

    private static void daemon(Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception ignored) {
                // a connection closed
            }
        }, "game-servers");
        thread.setDaemon(true);
        thread.start();
    }

    private void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        switch (path) {
            case "/DynamicConfiguration/AppInitializeConfig/":
                send(exchange, 200, answers.getJSONObject("appInitializeConfig").toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "/BackendManager/BackendManager.php":
                send(exchange, 200, answers.getJSONObject("serverFeedback").toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "/PrivacyPolicyGDPR/permission.php":
                send(exchange, 200, answers.getJSONObject("permission").toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "/Leaderboards/skyforcetwo.php":
                send(exchange, 200, leaderboard(form(body)).getBytes(StandardCharsets.UTF_8));
                return;
            case "/cloudSync/index.php":
                send(exchange, 200, cloudSync(new String(body, StandardCharsets.ISO_8859_1)).toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "/cloudSync/save.zip":
                synchronized (this) {
                    if (cloudSave != null) send(exchange, 200, cloudSave);
                    else send(exchange, 404, new byte[0]);
                }
                return;
            case "/RIAnalytics/collect.php":
                String events = gunzip(Base64.getDecoder().decode(form(body).get("events")));
                int count = events.isEmpty() ? 0 : events.split("\n").length;
                analyticsBatches.add(events);
                System.out.println("[analytics server] batch of " + count + " events received");
                send(exchange, 200, new byte[0]);
                return;
            default:
                JSONObject files = answers.getJSONObject("files");
                for (Iterator<String> prefixes = files.keys(); prefixes.hasNext(); ) {
                    String prefix = prefixes.next();
                    if (!path.startsWith(prefix) || path.contains("..")) continue;
                    File file = new File(files.getString(prefix), path.substring(prefix.length()));
                    if (file.isFile()) {
                        send(exchange, 200, Files.readAllBytes(file.toPath()));
                        return;
                    }
                }
                send(exchange, 404, new byte[0]);
        }
    }

    /**
     * Keeps each player's best per mission and answers the missions' top entries
     * ("name|extra|mission|score|..."), then "-" and the player's rank per mission (0: no score).
     */
    private synchronized String leaderboard(Map<String, String> form) {
        String player = form.getOrDefault("UUID", "");
        String name = form.getOrDefault("fname", "").replaceAll("[|\\-;]", " ");
        for (String entry : form.getOrDefault("submitScore", "").split(";")) {
            String[] parts = entry.split("\\|");
            if (parts.length != 2) continue;
            Map<String, Object[]> mission = scores.computeIfAbsent(Integer.parseInt(parts[0]), m -> new HashMap<>());
            Object[] kept = mission.get(player);
            int score = Integer.parseInt(parts[1]);
            mission.put(player, new Object[]{name, kept == null ? score : Math.max(score, (Integer) kept[1])});
        }
        int missions = Integer.parseInt(form.getOrDefault("levelEntriesCount", "0"));
        int entries = Integer.parseInt(form.getOrDefault("responseEntriesCount", "3"));
        StringBuilder top = new StringBuilder();
        StringBuilder ranks = new StringBuilder();
        for (int m = 1; m <= missions; m++) {
            List<Map.Entry<String, Object[]>> sorted = new ArrayList<>(scores.getOrDefault(m, new HashMap<>()).entrySet());
            sorted.sort((a, b) -> (Integer) b.getValue()[1] - (Integer) a.getValue()[1]);
            int rank = 0;
            for (int i = 0; i < sorted.size(); i++) {
                if (sorted.get(i).getKey().equals(player)) rank = i + 1;
                if (i < entries) {
                    if (top.length() > 0) top.append('|');
                    top.append(sorted.get(i).getValue()[0]).append("|0|").append(m).append('|').append(sorted.get(i).getValue()[1]);
                }
            }
            ranks.append(m > 1 ? "|" : "").append(rank);
        }
        return top + "-" + ranks;
    }

    /**
     * Keeps the save uploaded; one from another installation than the kept one's is a conflict,
     * which the player's choice ("cloud": download the kept save, "local": keep the new one) ends.
     */
    private synchronized JSONObject cloudSync(String multipart) throws Exception {
        String installation = part(multipart, "installation_id");
        String selected = part(multipart, "selectedData");
        int at = multipart.indexOf("PK\u0003\u0004");
        byte[] save = at < 0 ? null : multipart.substring(at, multipart.indexOf("\r\n--*****", at)).getBytes(StandardCharsets.ISO_8859_1);
        JSONObject answer = new JSONObject().put("status", "ok");
        if ("cloud".equals(selected) && cloudSave != null) {
            cloudSaveOwner = installation;
            return answer.put("status", "latestDataPresentOnServer").put("url", "https://cloud-sync.example/cloudSync/save.zip").put("filesize", cloudSave.length);
        }
        if (save == null) return answer;
        if (cloudSave != null && !"local".equals(selected) && !String.valueOf(installation).equals(cloudSaveOwner)) {
            System.out.println("[cloud sync server] save from another device: conflict");
            return answer.put("status", "multipleDevicesDetected").put("playerInfo",
                    new JSONObject().put("currentData", shownData(save)).put("cloudData", shownData(cloudSave)));
        }
        cloudSave = save;
        cloudSaveOwner = installation;
        System.out.println("[cloud sync server] save of " + save.length + " bytes kept");
        return answer;
    }

    /** The values that answers.json names (label: preference key), read from a save's preference files. */
    private JSONArray shownData(byte[] save) throws Exception {
        StringBuilder prefs = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(save))) {
            while (zip.getNextEntry() != null) prefs.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray shown = new JSONArray();
        JSONObject keys = answers.getJSONObject("cloudSyncShownData");
        for (Iterator<String> labels = keys.keys(); labels.hasNext(); ) {
            String label = labels.next();
            Matcher value = Pattern.compile("<string name=\"" + Pattern.quote(keys.getString(label)) + "\">([^<]*)<").matcher(prefs);
            shown.put(new JSONObject().put("key", label).put("value", value.find() ? value.group(1) : "0"));
        }
        return shown;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

        private static String part(String multipart, String name) {
        String head = "name=\"" + name + "\"";
        int at = multipart.indexOf(head);
        if (at < 0) return null;
        int start = multipart.indexOf("\r\n\r\n", at) + 4;
        return multipart.substring(start, multipart.indexOf("\r\n", start));
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
