package co.ab180.airbridge.internal.signature;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charset Hmac encodes its key and input with. */
final class CharsetProvider {
    static final CharsetProvider INSTANCE = new CharsetProvider();

    final Charset charset = StandardCharsets.UTF_8;
}
