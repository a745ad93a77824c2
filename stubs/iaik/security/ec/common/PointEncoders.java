// Stand-in for IAIK ECCelerate's point encodings (commercial, not served here).
package iaik.security.ec.common;

public enum PointEncoders {
    /** One tag byte for the sign of y, then x. */
    COMPRESSED
}
