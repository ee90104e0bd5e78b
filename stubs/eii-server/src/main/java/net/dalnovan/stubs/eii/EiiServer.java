/*
 * Stand-in for the EII server that Edge II talks to, written from the client's calls
 * (002_dalnovan eii/client/**, iws/websocket/**, client/update/**).
 * Start: java -cp "target/classes:$(cat target/classpath.txt)" net.dalnovan.stubs.eii.EiiServer [--server.port=8090] [--seed=file]
 */
package net.dalnovan.stubs.eii;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.Connector;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Main class. Options (Spring style, "--name=value"): server.port (8090; 0 picks a free one),
 * seed (seed file; default the seed.json on the class path), token-expiry (access token life in
 * seconds, 3600), auto-approve (user signed in at once by the authorize page), update-version
 * (9.9.9.9), update-type (release), platform-version (1.0.0), https-port (extra TLS connector,
 * off), tls-keystore (PKCS12 file made with keytool when missing, password changeit), port-file
 * (file to write the bound port to). Binds 127.0.0.1.
 */
@SpringBootApplication
public class EiiServer implements WebMvcConfigurer {
    private static final Logger LOG = LoggerFactory.getLogger(EiiServer.class);

    private final Store mStore;

    public EiiServer(Store store) {
        mStore = store;
    }

    public static void main(String[] args) {
        start(args);
    }

    /**
     * Starts a server in this JVM and returns its context; {@link #port} gives the bound port.
     */
    public static ConfigurableApplicationContext start(String... args) {
        SpringApplication app = new SpringApplication(EiiServer.class);
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("server.port", "8090");
        defaults.put("server.address", "127.0.0.1");
        defaults.put("spring.main.banner-mode", "off");
        defaults.put("spring.servlet.multipart.max-file-size", "512MB");
        defaults.put("spring.servlet.multipart.max-request-size", "512MB");
        defaults.put("server.error.include-message", "always");
        app.setDefaultProperties(defaults);
        return app.run(args);
    }

    public static int port(ConfigurableApplicationContext context) {
        return Integer.parseInt(context.getEnvironment().getProperty("local.server.port", "-1"));
    }

    /** Every REST call but sign-in, update and the web socket needs a known, unexpired access token. */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new HandlerInterceptor() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws IOException {
                Tokens.Session session = mStore.tokens().sessionFromHeader(request.getHeader("Authorization"));
                if (session == null) {
                    response.setStatus(401);
                    response.setContentType("application/json");
                    response.getWriter().write("{\"error\":\"Unauthorized\"}");
                    return false;
                }
                request.setAttribute(Tokens.Session.class.getName(), session);
                return true;
            }
        }).addPathPatterns("/world/**", "/datagram/**", "/fs/**", "/presence/**", "/management/**");
    }

    /** Logs the bound port (and writes it to --port-file) so a parent process can read it. */
    @Bean
    ApplicationListener<WebServerInitializedEvent> portAnnouncer(Environment env) {
        return event -> {
            int port = event.getWebServer().getPort();
            System.out.println("EII stand-in listening on http://127.0.0.1:" + port);
            String file = env.getProperty("port-file");
            if (file != null) {
                try {
                    Files.write(new File(file).toPath(), String.valueOf(port).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    LOG.warn("Cannot write port file {}", file, e);
                }
            }
        };
    }

    /**
     * With --https-port, adds a TLS connector with a self-signed certificate for 127.0.0.1 and
     * localhost (the client fetches update.json through HttpsURLConnection).
     */
    @Bean
    WebServerFactoryCustomizer<TomcatServletWebServerFactory> tlsConnector(Environment env) {
        return factory -> {
            String httpsPort = env.getProperty("https-port");
            if (httpsPort == null) {
                return;
            }
            File keystore = new File(env.getProperty("tls-keystore", "target/eii-tls.p12")).getAbsoluteFile();
            if (!keystore.exists()) {
                makeKeystore(keystore);
            }
            Connector connector = new Connector(TomcatServletWebServerFactory.DEFAULT_PROTOCOL);
            connector.setPort(Integer.parseInt(httpsPort));
            connector.setScheme("https");
            connector.setSecure(true);
            connector.setProperty("address", "127.0.0.1");
            connector.setProperty("SSLEnabled", "true");
            SSLHostConfig ssl = new SSLHostConfig();
            SSLHostConfigCertificate cert = new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.RSA);
            cert.setCertificateKeystoreFile(keystore.getPath());
            cert.setCertificateKeystorePassword("changeit");
            cert.setCertificateKeystoreType("PKCS12");
            cert.setCertificateKeyAlias("eii");
            ssl.addCertificate(cert);
            connector.addSslHostConfig(ssl);
            factory.addAdditionalTomcatConnectors(connector);
            LOG.info("TLS on https://127.0.0.1:{} with {} (also usable as trust store, password changeit)", httpsPort, keystore);
        };
    }

    private static void makeKeystore(File keystore) {
        keystore.getParentFile().mkdirs();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        try {
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "eii", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                    .inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Cannot make TLS keystore " + keystore, e);
        }
    }
}
