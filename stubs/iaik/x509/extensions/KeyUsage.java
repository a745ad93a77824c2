// Stand-in for IAIK-JCE's extension (commercial, not served here), built with BouncyCastle.
package iaik.x509.extensions;

import iaik.x509.CertificateExtension;
import org.bouncycastle.asn1.x509.Extension;

public class KeyUsage extends CertificateExtension {
    public static final int digitalSignature = org.bouncycastle.asn1.x509.KeyUsage.digitalSignature;
    public static final int keyEncipherment = org.bouncycastle.asn1.x509.KeyUsage.keyEncipherment;
    public static final int keyCertSign = org.bouncycastle.asn1.x509.KeyUsage.keyCertSign;
    public static final int cRLSign = org.bouncycastle.asn1.x509.KeyUsage.cRLSign;

    public KeyUsage(int usage) {
        super(Extension.keyUsage, new org.bouncycastle.asn1.x509.KeyUsage(usage));
    }
}
