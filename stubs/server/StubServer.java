/*
 * Stand-in for the remote servers that the game's SDKs call, not those servers: one small program,
 * JDK classes only, run by stubs/run. It answers over TLS on 127.0.0.1:443 (and [::1]:443, where a
 * caller lies outside the home ranges) under the code's own host names, from the data files beside
 * it: proxy-state.example (game-server group state), nstool.example (DNS query), data-detect.example
 * (region of the caller, report upload) and epay.example (the wallet). It also stands in for a game
 * server on 127.0.0.1:9001, which writes one line to each connection.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Path DATA = Path.of("stubs/server");
    static final Path UPLOADS = Path.of("target/stub-uploads.txt");
    static final Path PAYMENTS = Path.of("target/stub-payments.txt");
    static final int GAME_SERVER_PORT = 9001;

    static final AtomicInteger uploads = new AtomicInteger();
    static boolean fingerprintOn;

    public static void main(String[] args) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/stub-keystore.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        for (String address : new String[] {"127.0.0.1", "::1"}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        try (ServerSocket game = new ServerSocket(GAME_SERVER_PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("stand-in servers ready");
            while (true) {
                try (Socket s = game.accept()) {
                    s.getOutputStream().write("game server ready\n".getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = params(ex.getRequestURI().getRawQuery());
        InetAddress caller = ex.getRemoteAddress().getAddress();
        String answer;
        int status = 200;
        if (host.equals("proxy-state.example") && path.equals("/status")) {
            answer = groupState(params.get("project"), params.get("gid"));
        } else if (host.equals("nstool.example") && path.equals("/internalquery")) {
            answer = "netdns=" + caller.getHostAddress() + "\ngwdns=" + InetAddress.getByName(host).getHostAddress() + "\n";
        } else if (host.equals("data-detect.example") && path.equals("/client/country_range")) {
            answer = inHomeRanges(caller) ? "0" : "1";
        } else if (host.equals("data-detect.example") && path.equals("/client/mobile_upload/")) {
            answer = upload(body);
        } else if (host.equals("epay.example")) {
            params.putAll(params(body));
            answer = wallet(path, params);
        } else {
            answer = "not found";
            status = 404;
        }
        System.out.println(ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + answer);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", host.equals("epay.example") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    static Map<String, String> params(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static List<String> table(String name) throws IOException {
        return Files.readAllLines(DATA.resolve(name)).stream()
                .map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList();
    }

    static String groupState(String project, String gid) throws IOException {
        for (String line : table("groups.txt")) {
            String[] cols = line.split("\\s+");
            if (cols[0].equals(project) && cols[1].equals(gid)) {
                return cols[2];
            }
        }
        return "UNKNOWN";
    }

    static boolean inHomeRanges(InetAddress caller) throws IOException {
        byte[] ip = caller.getAddress();
        for (String line : table("home-ranges.txt")) {
            String[] cidr = line.split("/");
            byte[] net = InetAddress.getByName(cidr[0]).getAddress();
            int bits = Integer.parseInt(cidr[1]);
            if (net.length != ip.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < bits && match; i++) {
                int mask = 0x80 >> (i % 8);
                match = (net[i / 8] & mask) == (ip[i / 8] & mask);
            }
            if (match) {
                return true;
            }
        }
        return false;
    }

    static synchronized String upload(String body) throws IOException {
        if (!Json.valid(body)) {
            return "error: the report is not JSON";
        }
        String id = "up" + Long.toString(System.currentTimeMillis(), 36) + "-" + uploads.incrementAndGet();
        append(UPLOADS, id + "\t" + body.replace("\n", " "));
        return id;
    }

    static synchronized String wallet(String path, Map<String, String> params) throws IOException {
        switch (path) {
            case "/validate_pwd.htm": {
                String pwd = params.get("password");
                if (pwd == null || pwd.isEmpty()) {
                    return reply("060001", "请输入支付密码");
                }
                Properties wallet = new Properties();
                try (FileInputStream in = new FileInputStream(DATA.resolve("wallet.properties").toFile())) {
                    wallet.load(in);
                }
                return pwd.equals(wallet.getProperty("password")) ? reply("000000", "成功")
                        : reply("060007", "支付密码错误，请重新输入");
            }
            case "/quickpay.htm": {
                String id = params.get("quickPayId");
                if (id == null || id.isEmpty()) {
                    return reply("010001", "缺少快捷支付编号");
                }
                append(PAYMENTS, "paid " + id);
                return reply("000000", "支付成功");
            }
            case "/open_fingerprint.htm":
                if (fingerprintOn) {
                    return reply("070001", "指纹支付已开启，无需重复开启");
                }
                fingerprintOn = true;
                return reply("000000", "成功");
            default:
                return reply("404", "接口不存在");
        }
    }

    static String reply(String code, String message) {
        return "{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}";
    }

    static void append(Path file, String line) throws IOException {
        System.out.println("stored in " + file + ": " + line);
        try (Writer w = Files.newBufferedWriter(file, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            w.write(line + "\n");
        }
    }

    /** A JSON syntax check: one value, then nothing but white space. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static boolean valid(String s) {
            Json j = new Json(s);
            try {
                j.value();
                j.ws();
                return j.i == s.length();
            } catch (RuntimeException e) {
                return false;
            }
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        void expect(char c) {
            ws();
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c);
            }
        }

        void value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return;
                }
                do {
                    ws();
                    string();
                    expect(':');
                    value();
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("object");
                }
            } else if (c == '[') {
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return;
                }
                do {
                    value();
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("array");
                }
            } else if (c == '"') {
                string();
            } else {
                int start = i;
                while (i < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(i)) >= 0) {
                    i++;
                }
                String word = s.substring(start, i);
                if (!word.matches("true|false|null|-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) {
                    throw new IllegalArgumentException("value");
                }
            }
        }

        void string() {
            if (s.charAt(i++) != '"') {
                throw new IllegalArgumentException("string");
            }
            while (s.charAt(i) != '"') {
                if (s.charAt(i++) == '\\') {
                    if (s.charAt(i) == 'u') {
                        Integer.parseInt(s.substring(i + 1, i + 5), 16);
                        i += 4;
                    } else if ("\"\\/bfnrt".indexOf(s.charAt(i)) < 0) {
                        throw new IllegalArgumentException("escape");
                    }
                    i++;
                }
            }
            i++;
        }
    }
}
