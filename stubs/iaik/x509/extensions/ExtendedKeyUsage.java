// Stand-in for IAIK-JCE's extension (commercial, not served here), built with BouncyCastle.
package iaik.x509.extensions;

import iaik.x509.CertificateExtension;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;

public class ExtendedKeyUsage extends CertificateExtension {
    public static final KeyPurposeId serverAuth = KeyPurposeId.id_kp_serverAuth;
    public static final KeyPurposeId clientAuth = KeyPurposeId.id_kp_clientAuth;

    public ExtendedKeyUsage(KeyPurposeId[] purposes) {
        super(Extension.extendedKeyUsage, new org.bouncycastle.asn1.x509.ExtendedKeyUsage(purposes));
    }
}
