// Stand-in for the app's speed-test backend (not available here): a small HTTP server on
// localhost that serves the bucket list, STS upload tokens, a download file with Range requests
// and token-checked uploads over a 100 Mbit/s line, and counts the bytes it really sent and received.
package speedtest.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SpeedTestServer {
    public static final int DEFAULT_PORT = 8086;
    static final String ENDPOINT = "upload";
    static final String TOKEN_HEADER = "X-Sts-Token";
    private static final int FILE_SIZE = 8 * 1024 * 1024;
    private static final int CHUNK = 16 * 1024;
    // The line's speed, as a fast home connection has it: 100 Mbit/s shared by all transfers.
    private static final long BYTES_PER_SECOND = 12_500_000;
    private static long lineFreeAtNanos;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    // Pseudo-random content, generated once, so it does not compress.
    private static final byte[] FILE = new byte[FILE_SIZE];
    static {
        new Random(20240501L).nextBytes(FILE);
    }

    private static final AtomicLong SENT = new AtomicLong();
    private static final AtomicLong RECEIVED = new AtomicLong();
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    private static HttpServer server;
    private static ExecutorService executor;

    private SpeedTestServer() {
    }

    /** Bytes written to clients so far (status lines, headers and bodies); never reset. */
    public static long bytesSent() {
        return SENT.get();
    }

    /** Bytes read from clients so far (request lines, headers and bodies); never reset. */
    public static long bytesReceived() {
        return RECEIVED.get();
    }

    /** Starts the server on 127.0.0.1:port (0: any free port) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        // Many connections at once: the download file opened and left unread, eight ranges and
        // seven uploads in parallel.
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "speedtest-server");
            thread.setDaemon(true);
            return thread;
        });
        created.setExecutor(executor);
        created.createContext("/", SpeedTestServer::handle);
        created.start();
        server = created;
        return created.getAddress().getPort();
    }

    /** Stops the server and closes its open connections. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Speed-test server stand-in on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            countRequest(exchange);
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(method) && "/buckets".equals(path)) {
                String host = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
                sendJson(exchange, 200, "[{\"host\":\"" + host + "\",\"endpoint\":\"" + ENDPOINT
                        + "\",\"downloadUrl\":\"" + host + "/download/file.bin\"}]");
            } else if ("GET".equals(method) && "/sts".equals(path)) {
                byte[] raw = new byte[16];
                TOKEN_RANDOM.nextBytes(raw);
                String token = HexFormat.of().formatHex(raw);
                TOKENS.add(token);
                sendJson(exchange, 200, "{\"token\":\"" + token + "\"}");
            } else if ("GET".equals(method) && path.startsWith("/download/")) {
                download(exchange);
            } else if ("PUT".equals(method) && path.startsWith("/" + ENDPOINT + "/")) {
                upload(exchange);
            } else {
                sendJson(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (IOException e) {
            // The client went away (a cancelled download, for one).
        } finally {
            exchange.close();
        }
    }

    private static void download(HttpExchange exchange) throws IOException {
        long start = 0;
        long end = FILE_SIZE - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null) {
            Matcher matcher = RANGE.matcher(range.trim());
            boolean valid = matcher.matches() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty());
            if (valid && matcher.group(1).isEmpty()) {
                // "bytes=-N": the last N bytes.
                start = Math.max(0, FILE_SIZE - Long.parseLong(matcher.group(2)));
            } else if (valid) {
                start = Long.parseLong(matcher.group(1));
                if (!matcher.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(matcher.group(2)));
                }
            }
            if (!valid || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + FILE_SIZE);
                sendJson(exchange, 416, "{\"error\":\"bad range\"}");
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + FILE_SIZE);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        send(exchange, status, FILE, (int) start, (int) (end - start + 1));
    }

    private static void upload(HttpExchange exchange) throws IOException {
        // The whole body is read either way, so a refused client still sees the answer.
        long size = 0;
        byte[] buffer = new byte[CHUNK];
        InputStream body = exchange.getRequestBody();
        for (int read; (read = body.read(buffer)) != -1; ) {
            pace(read);
            size += read;
            RECEIVED.addAndGet(read);
        }
        String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
        if (token == null || !TOKENS.contains(token)) {
            sendJson(exchange, 403, "{\"error\":\"invalid token\"}");
        } else {
            sendJson(exchange, 200, "{\"size\":" + size + "}");
        }
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        send(exchange, status, bytes, 0, bytes.length);
    }

    // Sends the status, headers and body with a Content-Length, counting every byte written.
    private static void send(HttpExchange exchange, int status, byte[] data, int offset, int length) throws IOException {
        SENT.addAndGet(headerSize("HTTP/1.1 " + status + " X", exchange.getResponseHeaders())
                + ("Content-Length: " + length + "\r\n").length());
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        OutputStream out = exchange.getResponseBody();
        for (int done = 0; done < length; ) {
            int count = Math.min(CHUNK, length - done);
            pace(count);
            out.write(data, offset + done, count);
            done += count;
            SENT.addAndGet(count);
        }
        out.flush();
    }

    // Holds the transfer of these bytes until the line has room for them at BYTES_PER_SECOND.
    private static void pace(int bytes) throws IOException {
        long wait;
        synchronized (SpeedTestServer.class) {
            long now = System.nanoTime();
            lineFreeAtNanos = Math.max(lineFreeAtNanos, now) + bytes * 1_000_000_000L / BYTES_PER_SECOND;
            wait = lineFreeAtNanos - now;
        }
        try {
            Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
        } catch (InterruptedException e) {
            throw new java.io.InterruptedIOException();
        }
    }

    private static void countRequest(HttpExchange exchange) {
        RECEIVED.addAndGet(headerSize(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + exchange.getProtocol(), exchange.getRequestHeaders()));
    }

    // The size of a start line and header block as they travel: lines ending in CRLF, then CRLF.
    private static long headerSize(String startLine, Headers headers) {
        long size = startLine.length() + 4;
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            for (String value : header.getValue()) {
                size += header.getKey().length() + 2 + value.length() + 2;
            }
        }
        return size;
    }
}
