// Stand-in for IAIK-JCE's algorithm identifier (commercial, not served here): a signature algorithm
// by name.
package iaik.asn1.structures;

public class AlgorithmID {

    private final String jcaName;

    private AlgorithmID(String jcaName) {
        this.jcaName = jcaName;
    }

    /**
     * "SHA3-256/ECDSA" names the JCA signature "SHA3-256withECDSA".
     */
    public static AlgorithmID getAlgorithmID(String name) {
        return new AlgorithmID(name.replace("/", "with"));
    }

    public String getJcaName() {
        return jcaName;
    }
}
