// Stand-in for the device's "AndroidKeyStore" security provider, which the Android platform installs
// in every app process and Robolectric lacks. It keeps certificate entries in memory for the life of
// the process (the device keeps them per app). Key entries are not supported.
package platform.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final Map<String, Certificate> ENTRIES = new ConcurrentHashMap<>();
    private static final Map<String, Date> DATES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "AndroidKeyStore stand-in (certificate entries)");
        put("KeyStore." + NAME, Spi.class.getName());
    }

    /** Installs the provider once, as the platform does when the app process starts. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    public static final class Spi extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate cert = ENTRIES.get(alias);
            return cert == null ? null : new Certificate[] {cert};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return ENTRIES.get(alias);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return DATES.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("key entries are not supported");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("key entries are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, cert);
            DATES.put(alias, new Date());
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
            DATES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Certificate> e : ENTRIES.entrySet()) {
                if (e.getValue().equals(cert)) {
                    return e.getKey();
                }
            }
            return null;
        }

        /**
         * A no-op here; the device provider throws UnsupportedOperationException, since its store
         * cannot be written to a stream.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
            // entries live in the process, nothing to write
        }

        /**
         * Accepts any stream and password here, while the device provider rejects a non-null
         * stream or password with IllegalArgumentException.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // entries live in the process, nothing to read
        }
    }
}
