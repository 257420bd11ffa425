/*
 * Checks what the self-update process reads before it trusts it. A PEM text becomes an RSA public
 * key. Address checks demand plain https, and a package address must share host and port with the
 * manifest. verifyPayload checks the envelope signature before it parses the payload into a map of
 * values. asPositiveInt and asString then pull typed fields from that map. Every malformed input
 * ends in an exception and never in a default value, and the manifest failures share one
 * IOException message.
 */
package app.update;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Checks for the self-update: the release public key, the update addresses, the signed manifest
 * envelope and the manifest values.
 *
 * The manifest body is a JSON object {"payload": base64, "signature": base64}. The payload is the
 * exact bytes of a JSON object with the manifest values, and the signature is SHA256withRSA over
 * those bytes with the release key.
 */
public final class UpdateVerifier {

    private UpdateVerifier() {
    }

    /** Reads an X.509 "PUBLIC KEY" PEM (or its bare base64 body) as an RSA key. */
    public static RSAPublicKey parsePublicKey(byte[] pem) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        // Dropping the armour lines and trimming leaves only the base64 body, so a full PEM file
        // and a bare body decode the same way.
        String text = new String(pem, StandardCharsets.US_ASCII)
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .trim();
        byte[] der;
        try {
            der = Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Bad base64 is reported as a key-spec failure, the same exception type that
            // generatePublic throws for a DER blob that is not a valid key.
            throw new InvalidKeySpecException("Update key is not valid base64.", e);
        }
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /** Every update address must be plain https with a host, no user info and no fragment. */
    public static void validateDownloadUri(String url) throws IOException, URISyntaxException {
        // A malformed address throws URISyntaxException here, before any of the field checks run.
        URI uri = new URI(url);
        if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getHost().isEmpty()
                || uri.getRawUserInfo() != null || uri.getRawFragment() != null) {
            throw new IOException("Update address is invalid.");
        }
    }

    /**
     * A package address must be on the same https host and port as the manifest and name an .apk
     * file.
     */
    public static void checkDownloadPath(String url) throws IOException, URISyntaxException {
        validateDownloadUri(url);
        // validateDownloadUri has already passed, so getHost is non-null here and the
        // equalsIgnoreCase call cannot see a null host.
        URI uri = new URI(url);
        URI manifest = new URI(app.update2.UpdateDownloader.manifestUrl());
        String path = uri.getPath();
        if (!uri.getHost().equalsIgnoreCase(manifest.getHost()) || uri.getPort() != manifest.getPort()
                || path == null || !path.toLowerCase(Locale.ROOT).endsWith(".apk")) {
            throw new IOException("Update address is invalid.");
        }
    }

    /**
     * Checks the envelope signature and returns the payload values; whole numbers are Long,
     * decimals Double, text String.
     */
    public static Map verifyPayload(byte[] body, RSAPublicKey key) throws IOException, GeneralSecurityException {
        byte[] payload;
        byte[] signature;
        try {
            JSONObject envelope = new JSONObject(new String(body, StandardCharsets.UTF_8));
            payload = Base64.decode(envelope.getString("payload"), Base64.DEFAULT);
            signature = Base64.decode(envelope.getString("signature"), Base64.DEFAULT);
        } catch (JSONException | IllegalArgumentException e) {
            // A body that is not JSON, lacks either field or holds bad base64 gives the generic
            // manifest failure and never reaches the signature check.
            throw verificationFailure();
        }
        // The signature covers the decoded payload bytes and not the JSON text of the envelope, so
        // the payload is verified before it is parsed.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update(payload);
        if (!verifier.verify(signature)) {
            // A wrong signature throws GeneralSecurityException, which keeps it apart from the
            // IOException that a malformed manifest gives.
            throw new GeneralSecurityException("Update manifest signature is invalid.");
        }
        Map values = new HashMap();
        try {
            JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String name = (String) keys.next();
                // Nested objects, arrays and JSON null are stored as org.json returns them, so a
                // caller must check the type as the as* helpers do.
                Object value = json.get(name);
                // org.json gives Integer for small whole numbers; the manifest reads them as Long.
                values.put(name, value instanceof Integer ? Long.valueOf((Integer) value) : value);
            }
        } catch (JSONException e) {
            throw verificationFailure();
        }
        return values;
    }

    /** A Long from 1 to Integer.MAX_VALUE. */
    public static int asPositiveInt(Object value) throws IOException {
        // Only Long values reach the range test, so 0L and 2147483648L fail while 5L returns 5. A
        // Double such as 5.0 fails too.
        if (!(value instanceof Long) || (Long) value < 1L || (Long) value > Integer.MAX_VALUE) {
            throw verificationFailure();
        }
        return ((Long) value).intValue();
    }

    /** A non-empty String. */
    public static String asString(Object value) throws IOException {
        // Non-String values such as a Long fail as well, so a number sent where text is expected
        // is rejected.
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            throw verificationFailure();
        }
        return (String) value;
    }

    /**
     * This returns the exception instead of throwing it, so callers write throw
     * verificationFailure() and every failure shares one message.
     */
    public static IOException verificationFailure() {
        return new IOException("Update manifest is invalid.");
    }
}
