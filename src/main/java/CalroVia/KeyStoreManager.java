/*
 * Declares what a key store component must offer: adding certificates and key entries, loading
 * trust store configuration, and importing from a StoreSource. It also covers looking up entries,
 * chains, aliases and passwords, and signing data or deriving public keys. Only the contract is
 * given here, and all behavior lies with the implementing class.
 */
package CalroVia;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

interface KeyStoreManager {
    void setKeyEntry(String alias, Certificate caCert, PrivateKey caKey, String keyPassword, Certificate[] certArray);
    void clear();
    void addCertificate(X509Certificate cert);
    /**
     * Takes an entire trust store setup in one call. The interface fixes no meanings for its int
     * parameters.
     */
    void addConfiguration(
        String caCert,
        int truststoreIndex,
        int truststoreType,
        int truststoreDefined,
        StoreEntry iftype,
        KeyEntry tr,
        Vector userDefined,
        String truststore,
        int extendedValidationDisabled,
        String truststorePassword,
        String truststoreAccessPermissions,
        String truststoreAlgorithm,
        String logicalName
    );
    /**
     * The only method declared to throw a checked exception, so callers of importFrom must handle
     * Exception.
     */
    void importFrom(StoreSource serializable) throws Exception;
    void putKey(int keyType, byte[] keyData, String keyPassword);
    Hashtable getAllEntries();
    void removeEntry(String certThumbprint);
    KeyEntry getEntry(String type);
    KeyEntry getEntryFromBytes(String alias, byte[] certificate);
    KeyEntry getEntryByAlias(String alias, String tokenReference);
    StoreEntry[] listEntries(String tokenReference);
    Certificate[] getCertificateChain(String keyId);
    X509Certificate getCaCertificate();
    int size();
    String getAlias(String thumbprint);
    boolean containsAlias(String name);
    String getPassword(String privateKeyIndex);
    PrivateKey getPrivateKey(String keyPassword);
    String signData(String index, byte[] data);
    PublicKey getPublicKey(String index, byte[] privateKey);
}
