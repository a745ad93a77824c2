// Stand-in for IAIK ECCelerate's exception (commercial, not served here): bytes that are no point
// of the curve.
package iaik.security.ec.errorhandling;

public class DecodingException extends Exception {
    public DecodingException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
