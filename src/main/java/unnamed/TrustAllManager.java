/*
 * Checks server and client certificate chains by handing them to the platform's default X509 trust
 * manager, which is looked up once per instance. Before delegating, each check rejects a null or
 * empty chain or auth type and fails when no platform manager was found, so no chain passes
 * without the platform's verdict.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** TrustManager that checks certificates with the platform's default trust manager.
 */
final class TrustAllManager implements X509TrustManager {

    /**
     * Resolved when the instance is created. It is null if the lookup failed, which makes every
     * later check throw.
     */
    private final X509TrustManager platformTrustManager = findPlatformTrustManager();

    /** Returns the platform's default X509TrustManager, or null if none is available. */
    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initializing with a null KeyStore makes the factory use the system's default trusted
            // certificates.
            factory.init((KeyStore) null);
            // The first X509TrustManager among the factory's managers is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;
            }
        } catch (GeneralSecurityException e) {
            // no platform trust manager available
        }
        // Reached when the lookup throws or no X509 manager exists.
        return null;
    }
    
    @Override
    public final java.security.cert.X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] chain,
                    final String authType) throws CertificateException {
        if (chain == null || chain.length == 0 || authType == null || authType.length() == 0)
            throw new CertificateException("Empty certificate chain or authentication type");
        if (platformTrustManager == null)
            throw new CertificateException("No trust manager available");
        // The platform manager throws CertificateException when it rejects the chain, and that
        // exception propagates to the caller.
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final void checkClientTrusted(final X509Certificate[] chain,
                    final String authType) throws CertificateException {
        if (chain == null || chain.length == 0 || authType == null || authType.length() == 0)
            throw new CertificateException("Empty certificate chain or authentication type");
        if (platformTrustManager == null)
            throw new CertificateException("No trust manager available");
        platformTrustManager.checkClientTrusted(chain, authType);
    }
}
