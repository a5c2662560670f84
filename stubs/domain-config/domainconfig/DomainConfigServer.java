/*
 * Stand-in for the site-address server, https://domain-config.example/app.php, which cannot be had
 * here: an HTTPS server on this machine whose GET /app.php answers, on its first line, the site
 * address it is handed when started. The JVM that runs it maps domain-config.example to this
 * machine (stubs/domain-config/hosts) and trusts the key made at build time, which is also the
 * server's key (target/domain-config.p12).
 */
package domainconfig;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DomainConfigServer {
    private DomainConfigServer() {}

    public static HttpsServer start(String site) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        // Robolectric puts Conscrypt first among the providers, after which the JDK's own TLS
        // server resets connections.
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/app.php", exchange -> {
            byte[] body = (site + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
