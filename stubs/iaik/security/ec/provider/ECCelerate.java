// Stand-in for the IAIK ECCelerate provider (commercial, not served here): EC key pairs, handed on
// to BouncyCastle.
package iaik.security.ec.provider;

import java.security.Provider;
import java.security.Security;

public final class ECCelerate extends Provider {

    private static final ECCelerate INSTANCE = new ECCelerate();

    private ECCelerate() {
        super("ECCelerate", "1.0", "stand-in for IAIK ECCelerate, backed by BouncyCastle");
        // Only EC key pairs are served here; ECCelerate itself also provides ECDSA and ECDH
        // services.
        put("KeyPairGenerator.EC", "org.bouncycastle.jcajce.provider.asymmetric.ec.KeyPairGeneratorSpi$EC");
    }

    public static ECCelerate getInstance() {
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
