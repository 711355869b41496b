/*
 * The server stand-in (stubs/server). The app's own book servers (the *.example hosts) and the sign-in
 * services' web APIs cannot be had here, so this small server answers all of them on this machine, on ports
 * 80 (http) and 443 (https), from its data file (data.json) and the state it keeps while it runs. A hosts
 * file (stubs/server/hosts, given to the JVM as jdk.net.hosts.file) points every host the app names at
 * 127.0.0.1; the https certificate is made by keytool at build time and trusted through the trust store.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements HttpHandler {
    private static StandInServer running;
    final Store store;
    private final Api api;
    private final Pages pages;

    private StandInServer() {
        store = new Store();
        api = new Api(store);
        pages = new Pages(store, api);
    }

    /**
     * Starts the server once per class loader; when another loader of this JVM already holds the ports, that
     * one answers. Needs the "standin.keystore" system property for https.
     */
    public static synchronized StandInServer start() throws Exception {
        if (running != null) {
            return running;
        }
        StandInServer server = new StandInServer();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
            http.createContext("/", server);
            http.setExecutor(Executors.newFixedThreadPool(8));
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", server);
            https.setExecutor(Executors.newFixedThreadPool(8));
            http.start();
            https.start();
        } catch (BindException e) {
            System.out.println("[stand-in] ports 80/443 are taken; the server already running there answers");
        }
        running = server;
        return server;
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore");
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(path);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (Boolean.getBoolean("standin.unavailable")) {
                // set while the server is to act as out of service (503 to every request)
                exchange.sendResponseHeaders(503, -1);
                return;
            }
            String answer = System.getProperty("standin.answer");
            if (answer != null) {
                // set while the server is to answer every request with this body (200), as a broken
                // server or an error page would
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                return;
            }
            Http r = new Http(exchange);
            String path = r.path;
            if (path.startsWith("/interface/MobInterface/AppContent")) {
                api.appContent(r);
            } else if (path.equals("/interface/MobInterface/index.php")) {
                api.indexPhp(r);
            } else if (path.startsWith("/interface/User/")) {
                api.user(r, path.substring("/interface/User/".length()));
            } else if (path.equals("/interface/sms/sms.php")) {
                r.json(api.sms(r));
            } else if (path.equals("/User_reg.php")) {
                r.json(api.register(r));
            } else {
                pages.serve(r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stand-in] serving on 127.0.0.1:80 and :443; stop with Ctrl-C");
        Thread.currentThread().join();
    }
}
