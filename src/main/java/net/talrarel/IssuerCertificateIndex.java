/*
 * Indexes CA certificates by subject name for OkHttp's TrustRootIndex lookup. The constructor
 * groups the given certificates under their subject X500Principal. findByIssuerAndSignature takes
 * the group whose subject matches a certificate's issuer and returns the first member whose public
 * key verifies that certificate's signature. Equality and hashing follow the grouped map.
 */
package net.talrarel;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

public final class IssuerCertificateIndex implements TrustRootIndex {


    /**
     * Maps each subject principal to a LinkedHashSet of certificates, which keeps insertion order
     * and collapses equal certificates.
     */
    public final LinkedHashMap certificatesByPrincipal;

    public IssuerCertificateIndex(X509Certificate... caCerts) {
        LinkedHashMap map = new LinkedHashMap();

        for (X509Certificate certificate : caCerts) {
            X500Principal principal = certificate.getSubjectX500Principal();
            // Certificates sharing one subject name go into the same set.
            Set list = (Set) map.get(principal);
            if (list == null) {
                list = new LinkedHashSet();
                map.put(principal, list);
            }
            list.add(certificate);
        }

        this.certificatesByPrincipal = map;
    }

    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        LinkedHashMap index = this.certificatesByPrincipal;
        X500Principal issuerPrincipal = cert.getIssuerX500Principal();
        Set candidates = (Set) index.get(issuerPrincipal);
        X509Certificate issuer = null;
        if (candidates != null) {

            for (Object candidate : candidates) {
                X509Certificate issuerCertificate = (X509Certificate) candidate;
                int verified = 0;

                try {
                    // verify throws when the signature does not match this key, leaving verified
                    // at 0 and moving on to the next candidate.
                    cert.verify(issuerCertificate.getPublicKey());
                    verified = 1;
                } catch (Exception e) {
                    // not signed by this candidate
                }
                if (verified != 0) {
                    issuer = issuerCertificate;
                    break;
                }
            }
        }
        // Null when no certificate has the issuer's subject, or when none of them verifies the
        // signature.
        return issuer;
    }


    /**
     * Two indexes are equal when their principal-to-set maps hold equal contents.
     */
    public boolean equals(Object obj) {
        return (obj == this) || (obj instanceof IssuerCertificateIndex)
                && ((IssuerCertificateIndex) obj).certificatesByPrincipal.equals(this.certificatesByPrincipal);
    }

    public int hashCode() {
        return this.certificatesByPrincipal.hashCode();
    }
}
