// Stand-in for IAIK ECCelerate's exception (commercial, not served here): parameters of no
// standardized curve.
package iaik.security.ec.errorhandling;

public class InvalidCurveParameterSpecException extends Exception {
    public InvalidCurveParameterSpecException(String msg) {
        super(msg);
    }
}
