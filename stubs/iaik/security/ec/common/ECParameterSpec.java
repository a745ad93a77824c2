// Stand-in for IAIK ECCelerate's curve parameters (commercial, not served here): a named curve,
// so keys encode its OID, with point coding handed on to BouncyCastle.
package iaik.security.ec.common;

import java.math.BigInteger;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.errorhandling.InvalidCurveParameterSpecException;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.math.ec.ECCurve;

public class ECParameterSpec extends ECNamedCurveSpec {

    ECParameterSpec(String name, Curve curve, ECPoint generator, BigInteger order, BigInteger cofactor) {
        super(name, curve, generator, order, cofactor);
    }

    @Override
    public Curve getCurve() {
        return (Curve) super.getCurve();
    }

    /**
     * The standardized parameters equal to the given ones.
     */
    public static ECParameterSpec getParameterSpec(java.security.spec.ECParameterSpec spec)
            throws InvalidCurveParameterSpecException {
        if (spec instanceof ECParameterSpec)
            return (ECParameterSpec) spec;
        for (ECParameterSpec known : ECStandardizedParameterFactory.standardized()) {
            if (known.getCurve().equals(spec.getCurve()) && known.getGenerator().equals(spec.getGenerator())
                    && known.getOrder().equals(spec.getOrder()))
                return known;
        }
        throw new InvalidCurveParameterSpecException("Not a standardized curve: " + spec.getCurve());
    }

    public static class Curve extends EllipticCurve {
        private final ECCurve bcCurve;

        Curve(ECCurve bcCurve) {
            this(bcCurve, EC5Util.convertCurve(bcCurve, null));
        }

        private Curve(ECCurve bcCurve, EllipticCurve curve) {
            super(curve.getField(), curve.getA(), curve.getB());
            this.bcCurve = bcCurve;
        }

        public byte[] encodePoint(ECPoint point, PointEncoders encoder) {
            return bcCurve.createPoint(point.getAffineX(), point.getAffineY())
                    .getEncoded(encoder == PointEncoders.COMPRESSED);
        }

        public ECPoint decodePoint(byte[] encoded) throws DecodingException {
            try {
                return EC5Util.convertPoint(bcCurve.decodePoint(encoded));
            } catch (IllegalArgumentException e) {
                throw new DecodingException("Not a point of the curve", e);
            }
        }
    }
}
