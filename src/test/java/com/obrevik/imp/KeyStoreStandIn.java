/*
 * Emulates the device key store inside unit tests by registering a JCA provider named
 * "AndroidKeyStore" that serves an AES key generator and a key store. Both share one static map:
 * the generator writes each new key under the alias taken from its KeyGenParameterSpec, and the
 * store reads, lists and deletes from that map. Tests must call install() before asking for either
 * service. Keys live for the whole JVM, so they carry over between tests unless deleted through
 * the store.
 */
package com.obrevik.imp;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the device's key store (provider "AndroidKeyStore"), which Robolectric lacks: AES keys generated
 * under the alias of their KeyGenParameterSpec, kept in memory for the test run as a device keeps them.
 */
public class KeyStoreStandIn extends Provider {

    /**
     * Alias-to-key map shared by Generator and Store; it is never cleared here, so keys outlive
     * any single KeyStore or KeyGenerator instance.
     */
    static final Map<String, Key> KEYS = new HashMap<String, Key>();

    /**
     * Services are registered by class name, so the JCA creates Generator and Store by reflection,
     * which is why both are public static nested classes.
     */
    private KeyStoreStandIn() {
        super("AndroidKeyStore", 1.0, "stand-in for the device key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /**
     * The name check keeps repeated calls from stacking providers; addProvider appends at lowest
     * preference, and callers that name the "AndroidKeyStore" provider still reach it.
     */
    static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new KeyStoreStandIn());
        }
    }

    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        /**
         * Only the alias is read from the spec; any other spec type fails the cast with a
         * ClassCastException.
         */
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }

        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        /**
         * Each key is 32 random bytes, an AES-256 key, whatever size the spec asks for. Generating
         * again under the same alias replaces the earlier key in KEYS.
         */
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    public static class Store extends KeyStoreSpi {
        /**
         * The password is ignored; an unknown alias yields null.
         */
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        public int engineSize() {
            return KEYS.size();
        }

        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        /**
         * A no-op, so load(null) succeeds as on a device: the keys are already in memory.
         */
        public void engineLoad(InputStream stream, char[] password) {
        }

        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        /**
         * Keys enter only through Generator; importing them is unsupported.
         */
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        /**
         * Only secret keys are held, so there are no certificates, chains or creation dates to
         * report.
         */
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        public Date engineGetCreationDate(String alias) {
            return null;
        }

        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
    }
}
