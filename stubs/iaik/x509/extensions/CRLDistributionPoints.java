// Stand-in for IAIK-JCE's extension (commercial, not served here), built with BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.structures.DistributionPoint;
import iaik.x509.CertificateExtension;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.Extension;

public class CRLDistributionPoints extends CertificateExtension {
    public CRLDistributionPoints(DistributionPoint point) {
        super(Extension.cRLDistributionPoints,
                new CRLDistPoint(new org.bouncycastle.asn1.x509.DistributionPoint[] {point.toASN1()}));
    }
}
