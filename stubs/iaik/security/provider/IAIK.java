// Stand-in for the IAIK-JCE provider (commercial, not served here): the services this project asks
// for, handed on to BouncyCastle.
package iaik.security.provider;

import java.security.Provider;
import java.security.Security;

public final class IAIK extends Provider {

    private static final IAIK INSTANCE = new IAIK();

    private IAIK() {
        super("IAIK", "1.0", "stand-in for IAIK-JCE, backed by BouncyCastle");
        // Only these seven services exist here; IAIK-JCE registers many more, such as AES ciphers
        // and SHA-2 digests.
        String bc = "org.bouncycastle.jcajce.provider.";
        put("SecureRandom.SHA512PRNG-SP80090", bc + "drbg.DRBG$Default");
        put("KeyPairGenerator.RSA", bc + "asymmetric.rsa.KeyPairGeneratorSpi");
        put("Cipher.ECIES", bc + "asymmetric.ec.IESCipher$ECIES");
        put("Signature.SHA3-256withECDSA", bc + "asymmetric.ec.SignatureSpi$ecDSASha3_256");
        put("Signature.SHA3-256withRSA", bc + "asymmetric.rsa.DigestSignatureSpi$SHA3_256");
        put("Alg.Alias.Signature.SHA3-256/ECDSA", "SHA3-256withECDSA");
        put("Alg.Alias.Signature.SHA3-256/RSA", "SHA3-256withRSA");
    }

    public static IAIK getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the provider, first in the list when first is set, else last.
     */
    public static void addAsProvider(boolean first) {
        Security.removeProvider(INSTANCE.getName());
        if (first) Security.insertProviderAt(INSTANCE, 1);
        else Security.addProvider(INSTANCE);
    }
}
