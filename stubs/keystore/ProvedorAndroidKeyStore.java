// Stand-in for the device's Android keystore (the "AndroidKeyStore" JCA provider that Android's
// system installs; a JVM host has none, so EncryptedSharedPreferences cannot make its master key).
// The test runner installs it as a device's system would; app code never does. Keys live in this
// process's memory. KeyGenParameterSpec is read by reflection, because the runner's class loader
// is not the one that loads the app's Android classes.
package keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class ProvedorAndroidKeyStore extends Provider {
    private static final Map<String, SecretKey> CHAVES = new ConcurrentHashMap<>();

    public ProvedorAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "Stand-in for the Android keystore");
        put("KeyStore.AndroidKeyStore", Chaveiro.class.getName());
        put("KeyGenerator.AES", GeradorAes.class.getName());
    }

    /** The keystore: aliases of the secret keys made by [GeradorAes]. */
    public static final class Chaveiro extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return CHAVES.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return CHAVES.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            CHAVES.put(alias, (SecretKey) key);
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineDeleteEntry(String alias) { CHAVES.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(CHAVES.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return CHAVES.containsKey(alias); }
        @Override public int engineSize() { return CHAVES.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return CHAVES.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) {}
        @Override public void engineLoad(InputStream stream, char[] password) {}
    }

    /** AES keys made from a KeyGenParameterSpec and kept under its alias. */
    public static final class GeradorAes extends KeyGeneratorSpi {
        private final SecureRandom aleatorio = new SecureRandom();
        private String alias;
        private int bits = 256;

        @Override protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override protected void engineInit(int keysize, SecureRandom random) { engineInit(random); }

        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                int tamanho = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
                if (tamanho > 0) bits = tamanho;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Not a KeyGenParameterSpec: " + spec, e);
            }
        }

        @Override protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[bits / 8];
            aleatorio.nextBytes(bytes);
            SecretKey chave = new SecretKeySpec(bytes, "AES");
            CHAVES.put(alias, chave);
            return chave;
        }
    }
}
