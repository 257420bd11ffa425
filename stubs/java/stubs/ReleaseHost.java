/*
 * The constructor loads the signing key, APK and TLS identity, then starts serving. Every manifest
 * request signs a fresh payload, so changes to the public fields show in the next fetch, and a
 * changed build also moves the APK's path.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the self-update release host, for runs and tests on this machine: a JDK HTTPS server on a loopback
 * port. Files in stubs/update:
 * - release-host.p12: its self-signed TLS certificate for 127.0.0.1 (password "stand-in"); runs and tests trust it
 *   through the JVM's trust store settings, javax.net.ssl.trustStore=stubs/update/release-host-trust.p12 and
 *   javax.net.ssl.trustStorePassword=stand-in.
 * - ota-release-key.pem: the test key it signs the manifest with; its public half is the app's asset
 *   src/main/assets/ota-public-key.pem. Test data for this stand-in only.
 * - galtalix-17.apk: the package it serves (com.galtalix.player, versionCode 17, versionName 1.0.1), compiled with
 *   aapt and signed with jarsigner by a throwaway test certificate, not the app's pinned one, so the app refuses it.
 * GET /galtalix-update.json answers {"payload": base64 of the payload JSON, "signature": base64 SHA256withRSA over
 * those exact bytes}; the payload describes what is published (the fields below) and the APK at /galtalix-BUILD.apk,
 * with its size and SHA-256. Start it with main() for a run (it prints the manifest address), or from a test.
 */
public final class ReleaseHost implements AutoCloseable {
    private final HttpsServer server;
    private final PrivateKey releaseKey;
    private final byte[] apk;
    /** What the manifest publishes. */
    public volatile int build = 17;
    public volatile String version = "1.0.1";
    public volatile int sequence = 1;
    public volatile int minSdk = 23;
    /** When set, the manifest goes out with a signature that does not match its payload. */
    public volatile boolean badSignature;
    /** Pause after each 256-byte piece of the APK, as a slow link would (0: send it at once). */
    public volatile long chunkDelayMillis;

    public ReleaseHost(File directory) throws Exception {
        String pem = new String(Files.readAllBytes(new File(directory, "ota-release-key.pem").toPath()),
                StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
        releaseKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        apk = Files.readAllBytes(new File(directory, "galtalix-17.apk").toPath());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(directory, "release-host.p12"))) {
            keys.load(in, "stand-in".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "stand-in".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The manifest address, for the system property galtalix.update.manifest. */
    public String manifestUrl() {
        return baseUrl() + "/galtalix-update.json";
    }

    private String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/galtalix-update.json")) {
                send(exchange, "application/json", manifest(), 0);
            } else if (path.equals("/galtalix-" + build + ".apk")) {
                send(exchange, "application/vnd.android.package-archive", apk, chunkDelayMillis);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private byte[] manifest() throws Exception {
        String payload = "{\"sequence\":" + sequence + ",\"build\":" + build + ",\"minSdk\":" + minSdk
                + ",\"size\":" + apk.length + ",\"version\":\"" + version + "\",\"url\":\"" + baseUrl() + "/galtalix-"
                + build + ".apk\",\"sha256\":\"" + hex(MessageDigest.getInstance("SHA-256").digest(apk))
                + "\",\"packageId\":\"com.galtalix.player\",\"certificateSha256\":"
                + "\"fd862ede2edc703ce6843c25ba87743a277ffd46408e0ebef85f0403bae86c53\"}";
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(releaseKey);
        signer.update(bytes);
        byte[] signature = signer.sign();
        if (badSignature) {
            signature[signature.length - 1] ^= 1;
        }
        return ("{\"payload\":\"" + Base64.getEncoder().encodeToString(bytes) + "\",\"signature\":\""
                + Base64.getEncoder().encodeToString(signature) + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String type, byte[] body, long chunkDelayMillis) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = 0; at < body.length; at += 256) {
                out.write(body, at, Math.min(256, body.length - at));
                out.flush();
                if (chunkDelayMillis > 0) {
                    Thread.sleep(chunkDelayMillis);
                }
            }
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }

    /** Runs the stand-in until stopped: java ... stubs.ReleaseHost [stubs/update]. */
    public static void main(String[] args) throws Exception {
        ReleaseHost host = new ReleaseHost(new File(args.length > 0 ? args[0] : "stubs/update"));
        System.out.println(host.manifestUrl());
        Thread.currentThread().join();
    }
}
