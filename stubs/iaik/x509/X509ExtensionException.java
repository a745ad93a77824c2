// Stand-in for IAIK-JCE's certificate extension exception (commercial, not served here).
package iaik.x509;

public class X509ExtensionException extends Exception {
    public X509ExtensionException(String msg) {
        super(msg);
    }
}
