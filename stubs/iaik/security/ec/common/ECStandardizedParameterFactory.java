// Stand-in for IAIK ECCelerate's curve factory (commercial, not served here): the NIST prime
// curves, taken from BouncyCastle.
package iaik.security.ec.common;

import java.security.InvalidAlgorithmParameterException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;

public final class ECStandardizedParameterFactory {

    private static final Map<Integer, ECParameterSpec> BY_BIT_LENGTH = new TreeMap<>();

    static {
        // Only the five NIST prime curves are known here, unlike ECCelerate, which also offers
        // Brainpool and binary-field curves.
        for (int bits : new int[] {192, 224, 256, 384, 521}) {
            String name = "P-" + bits;
            X9ECParameters x9 = CustomNamedCurves.getByName(name);
            BY_BIT_LENGTH.put(bits, new ECParameterSpec(name, new ECParameterSpec.Curve(x9.getCurve()),
                    EC5Util.convertPoint(x9.getG()), x9.getN(), x9.getH()));
        }
    }

    private ECStandardizedParameterFactory() {
    }

    public static ECParameterSpec getParametersByBitLength(int bits) throws InvalidAlgorithmParameterException {
        ECParameterSpec spec = BY_BIT_LENGTH.get(bits);
        if (spec == null)
            throw new InvalidAlgorithmParameterException("No standardized curve of " + bits + " bits");
        return spec;
    }

    static Collection<ECParameterSpec> standardized() {
        return BY_BIT_LENGTH.values();
    }
}
