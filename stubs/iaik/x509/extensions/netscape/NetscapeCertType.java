// Stand-in for IAIK-JCE's extension (commercial, not served here), built with BouncyCastle: the
// bits of the type as BouncyCastle numbers them (6 is SSL CA and S/MIME CA).
package iaik.x509.extensions.netscape;

import iaik.x509.CertificateExtension;
import org.bouncycastle.asn1.misc.MiscObjectIdentifiers;

public class NetscapeCertType extends CertificateExtension {
    public NetscapeCertType(int type) {
        super(MiscObjectIdentifiers.netscapeCertType, new org.bouncycastle.asn1.misc.NetscapeCertType(type));
    }
}
