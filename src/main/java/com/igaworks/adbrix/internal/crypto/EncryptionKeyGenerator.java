/*
 * Creates a key under the keystore alias "adbrix" if none exists, then reads it back and wraps it
 * in an EncryptionKey. Both methods use the same alias, and an alias maps to one keystore entry,
 * so only one of the two key kinds can live there. Failures are logged as warnings rather than
 * thrown, and null is returned when the key cannot be read.
 */
package com.igaworks.adbrix.internal.crypto;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.support.logger.Logger;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.util.Calendar;

import javax.crypto.KeyGenerator;
import javax.security.auth.x500.X500Principal;

public class EncryptionKeyGenerator {

    private final Logger logger;

    public EncryptionKeyGenerator() {
        logger = Adbrix.getInstance().getLogger();
    }

    /**
     * The keyStore must be non-null and already loaded, because containsAlias is called on it
     * directly.
     */
    public EncryptionKey obtainSecretKey(KeyStore keyStore) {
        try {
            if(!keyStore.containsAlias("adbrix")) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                // Builds an AES-GCM key with no padding; because randomized encryption is not
                // required, callers may supply their own IV when encrypting.
                KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder("adbrix", KeyProperties.PURPOSE_ENCRYPT|KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build();
                keyGenerator.init(keySpec);

                // A newly generated key is returned directly; an existing alias, or a failed
                // generation, falls through to reading the stored entry below.
                return new EncryptionKey(keyGenerator.generateKey());
            }
        } catch (KeyStoreException|NoSuchProviderException|NoSuchAlgorithmException|InvalidAlgorithmParameterException e) {
            logger.w("EncryptionKeyGenerator", e);
        }

        try {
            // The entry is read without a protection parameter, which AndroidKeyStore accepts
            // because it does not password-protect entries.
            KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry)keyStore.getEntry("adbrix", null);

            return new EncryptionKey(entry.getSecretKey());
        } catch (KeyStoreException|NoSuchAlgorithmException |UnrecoverableEntryException e) {
            logger.w("EncryptionKeyGenerator", e);
        }

        return null;
    }

    /**
     * Uses the same create-then-read pattern as obtainSecretKey, but for an RSA pair whose public
     * key comes from the entry's certificate.
     */
    public EncryptionKey obtainKeyPair(Context context, KeyStore keyStore) {
        try {
            if(!keyStore.containsAlias("adbrix")) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate is valid from now until one year from now.
                end.add(Calendar.YEAR, 1);

                KeyPairGeneratorSpec keySpec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias("adbrix")
                        .setSubject(new X500Principal("CN=adbrix"))
                        .setSerialNumber(BigInteger.TEN)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                keyGenerator.initialize(keySpec);
                // The returned pair is discarded; the generator stores it under the alias, and the
                // block below reads it back from the keystore.
                keyGenerator.generateKeyPair();
            }
        } catch(KeyStoreException | NoSuchAlgorithmException |InvalidAlgorithmParameterException | NoSuchProviderException e) {
            logger.w("EncryptionKeyGenerator", e);
        }

        try {
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry)keyStore.getEntry("adbrix", null);
            KeyPair keyPair = new KeyPair(entry.getCertificate().getPublicKey(), entry.getPrivateKey());

            return new EncryptionKey(keyPair);
        } catch (KeyStoreException|NoSuchAlgorithmException|UnrecoverableEntryException e) {
            logger.w("EncryptionKeyGenerator", e);
        }

        return null;
    }
}
