/*
 * Wraps the IAIK and ECCelerate providers behind one singleton for key generation, certificate
 * creation, compact EC public key encoding, ECIES encryption and signing inside a length-prefixed
 * envelope. Loading the object first builds the random generator and then registers both
 * providers, so encrypt, sign, validate and sha3, which look algorithms up by name alone, depend
 * on that registration having run. decode assumes the 256-bit standardized curve that genKP()
 * uses, and validate parses exactly the byte layout that sign writes. Library failures are mostly
 * rethrown as CryptoException.
 */
package at.ixdavan.iaik.p2p.commons

import iaik.asn1.structures.AlgorithmID
import iaik.asn1.structures.DistributionPoint
import iaik.security.ec.common.ECParameterSpec
import iaik.security.ec.common.ECStandardizedParameterFactory
import iaik.security.ec.common.PointEncoders
import iaik.security.ec.errorhandling.DecodingException
import iaik.security.ec.errorhandling.InvalidCurveParameterSpecException
import iaik.security.ec.provider.ECCelerate
import iaik.security.provider.IAIK
import iaik.x509.X509ExtensionException
import iaik.x509.extensions.BasicConstraints
import iaik.x509.extensions.CRLDistributionPoints
import iaik.x509.extensions.ExtendedKeyUsage
import iaik.x509.extensions.KeyUsage
import iaik.x509.extensions.netscape.NetscapeCertType
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Principal
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.Signature
import java.security.SignatureException
import java.security.cert.X509Certificate
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.AlgorithmParameterSpec
import java.util.Date
import javax.crypto.Cipher
import kotlin.experimental.and
import kotlin.experimental.or

object CommonCrypto {
    /**
     * Used for EC key generation and certificate serial numbers. It is taken from the IAIK
     * instance directly, so it does not need the provider registration in the init block, which
     * runs after this initializer.
     */
    val RND = SecureRandom.getInstance("SHA512PRNG-SP80090", IAIK.getInstance())!!

    /**
     * Recomputed on each read: three EC suites followed by three RSA suites, six names in all.
     */
    val TLS_CIPHERS: Array<String>
        get() = getCipherSuites("EC") + getCipherSuites("RSA")

    /**
     * EC keys come from ECCelerate on the standardized curve of the given bit length and are
     * seeded with RND. Any other algorithm name goes to IAIK with only a key size, so that
     * provider's own randomness is used. An unknown name or an unsupported length ends as
     * CryptoException.
     */
    @JvmStatic
    fun genKP(algorithm: String, len: Int): KeyPair {
        try {
            val ec = KeyPairGenerator.getInstance(algorithm, if (algorithm=="EC") ECCelerate.getInstance() else IAIK.getInstance())!!
            when (algorithm) {
                "EC" -> ec.initialize(ECStandardizedParameterFactory.getParametersByBitLength(len) as AlgorithmParameterSpec, RND)
                else -> ec.initialize(len)
            }
            return ec.generateKeyPair()!!
        } catch (e: InvalidAlgorithmParameterException) {
            throw CryptoException(e)
        } catch (e: NoSuchAlgorithmException) {
            throw CryptoException(e)
        }
    }

    /**
     * Fixed to the 256-bit standardized curve, the same curve decode assumes. The result is
     * wrapped in ECKeyPair, which casts both halves to EC key types.
     */
    @JvmStatic
    fun genKP(): ECKeyPair {
        try {
            val ec = KeyPairGenerator.getInstance("EC", ECCelerate.getInstance())!!
            ec.initialize(ECStandardizedParameterFactory.getParametersByBitLength(256) as AlgorithmParameterSpec, RND)
            return ECKeyPair(ec.generateKeyPair()!!)
        } catch (e: InvalidAlgorithmParameterException) {
            throw CryptoException(e)
        } catch (e: NoSuchAlgorithmException) {
            throw CryptoException(e)
        }
    }

    /**
     * Builds and signs an X.509 certificate, and issuerCN defaults to subject for self-signed use.
     * The signature algorithm follows signingKey through getSignatureAlgorithm, so only RSA and EC
     * signing keys work.
     */
    @JvmStatic
    fun genCert(pub: PublicKey, subject: Principal, issuerCN: Principal = subject, signingKey: PrivateKey, ca: Boolean, from: Date, to:Date, crlDistributionPoints: Array<String>? = null): X509Certificate {
        val cert = iaik.x509.X509Certificate()

        // abs keeps the serial non-negative, and doing it on a BigInteger avoids overflow for the
        // minimum Long value.
        cert.serialNumber = BigInteger.valueOf(RND.nextLong()).abs()
        cert.subjectDN = subject
        try {
            cert.setPublicKey(pub)
        } catch (e: InvalidKeyException) {
            throw CryptoException(e)
        }

        cert.issuerDN = issuerCN
        cert.setValidNotBefore(from)
        cert.setValidNotAfter(to)

        // Null and empty arrays both skip the CRL extension.
        if(crlDistributionPoints != null && crlDistributionPoints.isNotEmpty()) {
            val dP = DistributionPoint(crlDistributionPoints)
            dP.reasonFlags = 0x02
            cert.addExtension(CRLDistributionPoints(dP))
        }

        try {
            // A CA certificate gets critical basic constraints with a path length limit of 1, so
            // at most one further CA level may sit below it. Otherwise the certificate is an end
            // entity usable for TLS server and client authentication.
            if (ca) {
                val bConst = BasicConstraints(true, 1);
                bConst.setCritical(true);
                cert.addExtension(bConst)
                //2.16.840.1.113730.1.1
                cert.addExtension(NetscapeCertType(6))
                //4.2.1.3
                val keyUsage = KeyUsage(KeyUsage.keyCertSign or KeyUsage.cRLSign or KeyUsage.digitalSignature)
                keyUsage.setCritical(true);
                cert.addExtension(keyUsage)

            } else {
                //4.2.1.3
                cert.addExtension(KeyUsage(KeyUsage.digitalSignature or KeyUsage.keyEncipherment));
                //4.2.1.12
                cert.addExtension(ExtendedKeyUsage(arrayOf(ExtendedKeyUsage.serverAuth, ExtendedKeyUsage.clientAuth)))
            }
        } catch (e: X509ExtensionException) {
            throw CryptoException(e)
        }


        try {
            // An unsupported signing key makes getSignatureAlgorithm throw CryptoException, which
            // the catch below wraps in a second CryptoException.
            cert.sign(AlgorithmID.getAlgorithmID(signingKey.getSignatureAlgorithm()), signingKey)
        } catch (e: Exception) {
            throw CryptoException(e)
        }

        return cert
    }

    /**
     * Produces the compressed point form. The encoder's first byte is reset to 0x02 or 0x03, taken
     * from its lowest bit alone.
     */
    @JvmStatic
    fun encode(pubKey : ECPublicKey) : ByteArray {
        val params: ECParameterSpec
        try {
            params = ECParameterSpec.getParameterSpec(pubKey.params)
        } catch (e: InvalidCurveParameterSpecException) {
            throw CryptoException(e)
        }

        val encoded = params.curve.encodePoint(pubKey.w, PointEncoders.COMPRESSED)

        //Overwrite first byte (could contain sign) with val representing compression and sign
        val newTag = encoded[0].and(0x01)+0x02
        // Example: a leading 0x03 gives 0x01 + 0x02 = 0x03, and a leading 0x02 stays 0x02.
        encoded[0] = newTag.toByte()

        return encoded
    }

    /**
     * Reverses encode and picks the curve from the first byte through specFromPubKey. The first
     * byte of the caller's array is changed in place before decoding.
     */
    @JvmStatic
    fun decode(encoded: ByteArray): ECPublicKey {
        val params: ECParameterSpec
        try {
            params = ECParameterSpec.getParameterSpec(specFromPubKey(encoded))
        } catch (e: InvalidCurveParameterSpecException) {
            throw CryptoException(e)
        }

        //Set encoding to compressed
        encoded[0] = encoded[0] or 0x02
        return try {
            val w = params.curve.decodePoint(encoded)
            iaik.security.ec.common.ECPublicKey(params, w)
        } catch (e: DecodingException) {
            throw CryptoException(e)
        }
    }

    /**
     * Clears the lowest bit of the tag, so 0x02 and 0x03 both map to 0x02 and select the 256-bit
     * standardized curve. Any other tag, such as 0x04, throws CryptoException showing the masked
     * value.
     */
    private fun specFromPubKey(encodedKey: ByteArray) : java.security.spec.ECParameterSpec {
        val encodingType = encodedKey[0].and(0xfe.toByte())
        return when(encodingType)  {
            0x02.toByte() -> ECStandardizedParameterFactory.getParametersByBitLength(256) as java.security.spec.ECParameterSpec
            else -> throw CryptoException("Unknown Key Type: " + encodingType)
        }
    }

    /**
     * Uses whichever registered provider supplies ECIES, so the init block's registration must
     * have run. Every failure is wrapped.
     */
    @JvmStatic
    fun encrypt(key: ECPublicKey, input: ByteArray): ByteArray {
        try {
            val cipher = Cipher.getInstance("ECIES")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            return cipher.doFinal(input)
        } catch (e: Exception) {
            throw CryptoException(e)
        }

    }

    /**
     * Returns an envelope, not a bare signature: a 4-byte big-endian payload length, the payload,
     * a 4-byte signature length, then the signature. For a 10-byte payload and a 71-byte signature
     * the result is 4 + 10 + 4 + 71 = 89 bytes. The payload is carried unencrypted and is only
     * authenticated.
     */
    @JvmStatic
    fun sign(key: ECPrivateKey, data: ByteArray): ByteArray {
        try {
            val bOut = ByteArrayOutputStream()
            val out = DataOutputStream(bOut)
            val sig = Signature.getInstance("SHA3-256withECDSA")

            sig.initSign(key)

            sig.update(data)
            val userSig = sig.sign()

            out.writeInt(data.size)
            out.write(data)
            out.writeInt(userSig.size)
            out.write(userSig)

            out.close()
            return bOut.toByteArray()!!
        } catch (e: Exception) {
            throw CryptoException(e)
        }

    }

    /**
     * Parses the layout that sign writes and verifies the signature over the payload with the
     * given key. The payload is returned only when the signature verifies.
     */
    @JvmStatic
    fun validate(data: ByteArray, key: ECPublicKey): ByteArray {
        try {
            val bIn = ByteArrayInputStream(data)
            val dIn = DataInputStream(bIn)
            val dataLen = dIn.readInt()
            // Each length is checked against the bytes still unread before any allocation, so a
            // negative or oversized length fails as IOException instead of allocating a huge
            // array. A buffer that is too short makes readInt or readFully throw EOFException,
            // which is also an IOException.
            if (dataLen < 0 || dataLen > dIn.available()) throw IOException("Invalid data length")
            val payLoad = ByteArray(dataLen)
            dIn.readFully(payLoad)
            val sigLen = dIn.readInt()
            if (sigLen < 0 || sigLen > dIn.available()) throw IOException("Invalid signature length")
            val sigBytes = ByteArray(sigLen)

            val sig = Signature.getInstance("SHA3-256withECDSA")
            sig.initVerify(key)

            sig.update(payLoad)

            // Bytes after the signature are never read, so trailing data is ignored.
            dIn.readFully(sigBytes)
            if (!sig.verify(sigBytes)) throw SignatureException("Invalid signature")
            return payLoad
        } catch (e: InvalidKeyException) {
            throw CryptoException(e)
        } catch (e: NoSuchAlgorithmException) {
            throw CryptoException(e)
        } catch (e: IOException) {
            throw CryptoException(e)
        } catch (e: SignatureException) {
            throw CryptoException(e)
        }

    }

    /**
     * Takes the first registered provider that offers SHA3-256. NoSuchAlgorithmException is not
     * wrapped here.
     */
    @JvmStatic
    fun sha3(data : ByteArray) : ByteArray {
        val sha3 = MessageDigest.getInstance("SHA3-256")
        sha3.update(data)
        return sha3.digest()
    }

    /**
     * Call this once at startup, before other code depends on name-only algorithm lookups.
     */
    @JvmStatic
    fun init() {
        // Touches the object so that its initialization registers the providers
        sha3(ByteArray(1))
    }

    /**
     * Runs after RND is built, because Kotlin runs initializers in declaration order. The provider
     * list is printed to standard output once, when the object loads.
     */
    init {
        IAIK.addAsProvider(true)
        ECCelerate.addAsProvider(true)
        val providers = Security.getProviders()
        System.out.println(providers)
    }
}
