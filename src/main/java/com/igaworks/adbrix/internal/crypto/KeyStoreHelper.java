/*
 * Opens the Android keystore and obtains the "adbrix" AES secret key through
 * EncryptionKeyGenerator when constructed, keeping the resulting EncryptionKey, which may be null.
 */
package com.igaworks.adbrix.internal.crypto;

import android.content.Context;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.support.logger.Logger;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class KeyStoreHelper {

    private final EncryptionKey keyHolder;
    private final Logger logger;

    public KeyStoreHelper(Context context) {
        // The logger must be set before createKeyHolder runs, because loadKeyStore logs through it
        // when loading fails.
        logger = Adbrix.getInstance().getLogger();
        keyHolder = createKeyHolder(context);
    }

    private EncryptionKey createKeyHolder(Context context) {
        EncryptionKeyGenerator encryptionKeyGenerator = new EncryptionKeyGenerator();
        KeyStore keyStore = loadKeyStore();

        return encryptionKeyGenerator.obtainSecretKey(keyStore);
    }

    private KeyStore loadKeyStore() {
        KeyStore keyStore = null;

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Loading with null is needed before AndroidKeyStore can be queried; it takes no input
            // stream or password.
            keyStore.load(null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            logger.w("EncryptionHelper", e);
        }

        // Null when getInstance or load failed.
        return keyStore;
    }
}
