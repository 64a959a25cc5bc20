/*
 * Wraps one key taken from the Android keystore. Each constructor fills either the secret key or
 * the key pair and leaves the other null, and both fetch the shared Adbrix logger.
 */
package com.igaworks.adbrix.internal.crypto;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.support.logger.Logger;

import java.security.KeyPair;

import javax.crypto.SecretKey;

public class EncryptionKey {

    private SecretKey secretKey;
    private KeyPair keyPair;
    private final Logger logger;

    public EncryptionKey(SecretKey secretKey) {
        this.secretKey = secretKey;
        logger = Adbrix.getInstance().getLogger();
    }

    public EncryptionKey(KeyPair keyPair) {
        this.keyPair = keyPair;
        logger = Adbrix.getInstance().getLogger();
    }
}
