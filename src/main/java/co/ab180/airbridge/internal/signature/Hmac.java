/*
 * Computes a keyed MAC of a string and returns it as lowercase hex: generate encodes key and input
 * as UTF-8, runs the named Mac algorithm once, then formats the bytes through the shared instance.
 */
package co.ab180.airbridge.internal.signature;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

public final class Hmac {
    public static final Hmac INSTANCE = new Hmac();

    private Hmac() {
    }

    private final String toHex(byte[] bytes) {
        Formatter result = new Formatter();
        for (byte b : bytes) {
            // Each byte becomes exactly two digits, so 10 gives "0a" and -1 gives "ff".
            result.format("%02x", b);
        }

        return String.valueOf(result);
    }

    public static final String generate(final String input, final String key, final String algorithm)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // Throws NoSuchAlgorithmException when no provider offers this algorithm name.
        final Mac mac = Mac.getInstance(algorithm);
        final Charset charset = Charsets.UTF_8;
        mac.init(new SecretKeySpec(key.getBytes(charset), algorithm));
        byte[] rawHmac = mac.doFinal(input.getBytes(charset));
        return INSTANCE.toHex(rawHmac);
    }
}
