// Stand-in part for IAIK-JCE's certificate extensions (commercial, not served here): what each of
// them hands to BouncyCastle's certificate builder.
package iaik.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public abstract class CertificateExtension {

    final ASN1ObjectIdentifier oid;
    final ASN1Encodable value;
    boolean critical;

    protected CertificateExtension(ASN1ObjectIdentifier oid, ASN1Encodable value) {
        this.oid = oid;
        this.value = value;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }
}
