// Stand-in for IAIK-JCE's CRL distribution point (commercial, not served here), built with
// BouncyCastle.
package iaik.asn1.structures;

import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.ReasonFlags;

public class DistributionPoint {

    private final String[] uris;
    private int reasonFlags;

    public DistributionPoint(String[] uris) {
        this.uris = uris.clone();
    }

    public int getReasonFlags() {
        return reasonFlags;
    }

    public void setReasonFlags(int reasonFlags) {
        this.reasonFlags = reasonFlags;
    }

    public org.bouncycastle.asn1.x509.DistributionPoint toASN1() {
        GeneralName[] names = new GeneralName[uris.length];
        for (int i = 0; i < uris.length; i++)
            names[i] = new GeneralName(GeneralName.uniformResourceIdentifier, uris[i]);
        return new org.bouncycastle.asn1.x509.DistributionPoint(new DistributionPointName(new GeneralNames(names)),
                reasonFlags == 0 ? null : new ReasonFlags(reasonFlags), null);
    }
}
