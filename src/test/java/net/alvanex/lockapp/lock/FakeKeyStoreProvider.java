/*
 * Registers a JCA provider under the name "AndroidKeyStore" that offers a KeyStore and an AES
 * KeyGenerator, both backed by one static in-memory map. The generator files each key it makes
 * under the alias taken from the KeyGenParameterSpec it was initialised with. The store reads,
 * lists and deletes entries in that same map, so a key made through one is found through the
 * other. Certificates, byte-array entries, loading and saving are accepted and do nothing.
 */
package net.alvanex.lockapp.lock;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test-side stand-in for Android's "AndroidKeyStore" provider, which Robolectric lacks: keeps the
 * AES key the fingerprint authenticator generates in memory, so it can build its crypto object.
 */
public class FakeKeyStoreProvider extends Provider {
    /**
     * Shared by Store and Gen and by every instance of either. Entries leave only through
     * engineDeleteEntry, so keys carry over from one use to the next for as long as the class
     * stays loaded.
     */
    static final Map<String, Key> KEYS = new HashMap<>();
    public FakeKeyStoreProvider() {
        // Security finds services by these "type.algorithm" keys and builds the named classes
        // reflectively. This is why Store and Gen are public static nested classes with
        // no-argument constructors.
        super("AndroidKeyStore", 1.0, "test");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Gen.class.getName());
    }
    public static class Store extends KeyStoreSpi {
        /**
         * The password is ignored, and an alias that was never stored gives null.
         */
        public Key engineGetKey(String a, char[] p) { return KEYS.get(a); }
        public Certificate[] engineGetCertificateChain(String a) { return null; }
        public Certificate engineGetCertificate(String a) { return null; }
        public Date engineGetCreationDate(String a) { return new Date(); }
        public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { KEYS.put(a, k); }
        /**
         * Byte-array key entries and certificate entries are dropped, so only Key objects are ever
         * stored.
         */
        public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) {}
        public void engineSetCertificateEntry(String a, Certificate c) {}
        public void engineDeleteEntry(String a) { KEYS.remove(a); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        public boolean engineContainsAlias(String a) { return KEYS.containsKey(a); }
        public int engineSize() { return KEYS.size(); }
        public boolean engineIsKeyEntry(String a) { return KEYS.containsKey(a); }
        public boolean engineIsCertificateEntry(String a) { return false; }
        public String engineGetCertificateAlias(Certificate c) { return null; }
        public void engineStore(OutputStream s, char[] p) {}
        /**
         * Loading ignores its stream, so load(null) always succeeds and leaves the map as it was.
         */
        public void engineLoad(InputStream s, char[] p) {}
    }
    public static class Gen extends KeyGeneratorSpi {
        String alias;
        protected void engineInit(SecureRandom r) {}
        /**
         * Only a KeyGenParameterSpec is taken here; any other spec type fails the cast with
         * ClassCastException. The other two engineInit overloads leave alias as it was.
         */
        protected void engineInit(AlgorithmParameterSpec s, SecureRandom r) { alias = ((android.security.keystore.KeyGenParameterSpec) s).getKeystoreAlias(); }
        protected void engineInit(int n, SecureRandom r) {}
        /**
         * Each call makes a new key and replaces any entry under the current alias. If no spec was
         * given, alias is null and the key is filed under the null key, which HashMap allows.
         */
        protected SecretKey engineGenerateKey() { SecretKey k = new SecretKeySpec(new byte[16], "AES"); KEYS.put(alias, k); return k; }
    }
}
