// Stand-in for IAIK-JCE's extension (commercial, not served here), built with BouncyCastle.
package iaik.x509.extensions;

import iaik.x509.CertificateExtension;
import org.bouncycastle.asn1.x509.Extension;

public class BasicConstraints extends CertificateExtension {
    public BasicConstraints(boolean ca, int pathLenConstraint) {
        super(Extension.basicConstraints, ca ? new org.bouncycastle.asn1.x509.BasicConstraints(pathLenConstraint)
                : new org.bouncycastle.asn1.x509.BasicConstraints(false));
    }
}
