// Stand-in for IAIK ECCelerate's EC public key (commercial, not served here): a BouncyCastle key
// that keeps the parameters it was given.
package iaik.security.ec.common;

import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ECPublicKey extends BCECPublicKey {
    public ECPublicKey(ECParameterSpec params, ECPoint w) {
        super("EC", new ECPublicKeySpec(w, params), BouncyCastleProvider.CONFIGURATION);
    }
}
