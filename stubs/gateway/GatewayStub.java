/*
 * Stand-in for the app's SOAP gateway (the real one can't be had).
 * A plain HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that takes the app's SOAP
 * POSTs on any path, reads the wscode and params (Request), and answers with a reply computed by
 * that wscode's handler from the in-memory records (Data, loaded from stubs/gateway/data/*.txt).
 * An unknown wscode gets a gateway error (error 1).
 *
 * Start it from a test with GatewayStub.start(0): it sets the System property mstation.gateway to
 * 127.0.0.1:<port>, which RequestGatewayWS.sendRequestWS puts in place of the fixed gateway address.
 * By hand: java -cp <classes> gateway.GatewayStub [port (default 8068)] [data dir or file].
 *
 * Each area of the app keeps its wscodes in its own XxxHandlers class with a static
 * register(Map<String, Handler>) and adds one line to register() below.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class GatewayStub {

    public static final String PROPERTY = "mstation.gateway";
    /** Optional: the data directory (or one file) to load instead of stubs/gateway/data. */
    public static final String DATA_PROPERTY = "mstation.gateway.data";

    /** Every area's handlers. One line per area (e.g. StationHandlers.register(handlers);). */
    static Map<String, Handler> register() {
        Map<String, Handler> handlers = new HandlerMap();
        CoreHandlers.register(handlers);
        StationHandlers.register(handlers);
        SalePointHandlers.register(handlers);
        AgentHandlers.register(handlers);
        CompetitorHandlers.register(handlers);
        ReportHandlers.register(handlers);
        TrackingHandlers.register(handlers);
        TargetHandlers.register(handlers);
        return handlers;
    }

    private final HttpServer server;
    private final Data data;
    private final Map<String, Handler> handlers;
    private final String address;
    private boolean verbose;

    private GatewayStub(HttpServer server, Data data) {
        this.server = server;
        this.data = data;
        this.handlers = register();
        this.address = "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts it on 127.0.0.1:port (0 = any free port) with the default data, and points the app at it. */
    public static GatewayStub start(int port) {
        return start(port, defaultDataPath());
    }

    public static GatewayStub start(int port, File dataPath) {
        try {
            Data data = Data.load(dataPath);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            final GatewayStub stub = new GatewayStub(server, data);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    stub.exchange(exchange);
                }
            });
            server.setExecutor(null); // one call at a time, on the server's own thread
            server.start();
            System.setProperty(PROPERTY, stub.address);
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException("gateway stand-in could not start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The records it answers from (tests may look at them or change them). */
    public Data data() {
        return data;
    }

    public void stop() {
        server.stop(0);
        if (address.equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
    }

    /** Answers one SOAP request body (what the HTTP exchange does, without HTTP). */
    public String answer(String body) {
        Request req = new Request(body);
        Handler handler = handlers.get(req.wscode);
        String reply;
        if (req.wscode.isEmpty()) {
            reply = Reply.gatewayError("No wscode in the request");
        } else if (handler == null) {
            reply = Reply.gatewayError("Unknown wscode: " + req.wscode);
        } else {
            try {
                synchronized (data) {
                    reply = handler.handle(req, data);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.error(Reply.SYSTEM_ERROR, "Stand-in failed on " + req.wscode + ": " + e);
            }
        }
        if (verbose) {
            System.out.println(req + " -> " + Request.unescape(reply).replaceAll(".*<Result>|</Result>.*", ""));
        }
        return reply;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        byte[] out;
        String type;
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            out = answer(new String(readAll(exchange.getRequestBody()), "UTF-8")).getBytes("UTF-8");
            type = "text/xml; charset=UTF-8";
        } else {
            out = "mStation gateway stand-in: POST the app's SOAP requests here.\n".getBytes("UTF-8");
            type = "text/plain; charset=UTF-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    /** mstation.gateway.data if set, else stubs/gateway/data found from the working directory up. */
    static File defaultDataPath() {
        String set = System.getProperty(DATA_PROPERTY);
        if (set != null && !set.isEmpty()) {
            return new File(set);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs/gateway/data");
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/gateway/data not found from " + dir
                + "; set -D" + DATA_PROPERTY + "=<dir>");
    }

    /** Refuses a wscode registered twice, so two areas can't silently replace each other's handler. */
    private static class HandlerMap extends HashMap<String, Handler> {
        private static final long serialVersionUID = 1L;

        @Override
        public Handler put(String wscode, Handler handler) {
            if (containsKey(wscode)) {
                throw new IllegalStateException("wscode registered twice: " + wscode);
            }
            return super.put(wscode, handler);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8068;
        GatewayStub stub = args.length > 1 ? start(port, new File(args[1])) : start(port);
        stub.verbose = true;
        System.out.println("mStation gateway stand-in listening on 127.0.0.1:" + stub.port()
                + " (wscodes: " + stub.handlers.keySet() + ")");
        Thread.currentThread().join();
    }
}
