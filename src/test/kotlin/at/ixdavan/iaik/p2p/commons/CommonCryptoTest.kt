/*
 * Checks CommonCrypto by its outputs, using standard JCA classes as the independent judge.
 * Certificates are verified by X509Certificate, ciphertext is opened by a JCA ECIES cipher, and
 * signatures are checked by a Signature instance. The DSA key pair stands for a key kind the
 * helpers must refuse with CryptoException.
 */
package at.ixdavan.iaik.p2p.commons

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.security.KeyPairGenerator
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import java.util.Date
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

class CommonCryptoTest {

    private val dsaKeys = KeyPairGenerator.getInstance("DSA").apply { initialize(1024) }.generateKeyPair()

    @Test
    fun `key pairs of each kind`() {
        // The no-argument genKP returns a public key that exposes EC params without a cast, here
        // on a 256-bit field; a 100-bit EC request must fail.
        assertEquals(256, CommonCrypto.genKP().public.params.curve.field.fieldSize)
        assertEquals(384, (CommonCrypto.genKP("EC", 384).public as ECPublicKey).params.curve.field.fieldSize)
        assertEquals(1024, (CommonCrypto.genKP("RSA", 1024).public as RSAPublicKey).modulus.bitLength())
        assertThrows<CryptoException> { CommonCrypto.genKP("EC", 100) }
    }

    @Test
    fun `CA certificate signs an end-entity certificate`() {
        val ca = CommonCrypto.genKP()
        val now = Date()
        val later = Date(now.time + 86_400_000)
        // Self-signed: the CA's own private key signs the certificate, so verify takes the same
        // pair's public key; validity is one day, 86,400,000 ms.
        val caCert = CommonCrypto.genCert(ca.public, X500Principal("CN=CA"), signingKey = ca.private, ca = true,
                from = now, to = later, crlDistributionPoints = arrayOf("http://localhost/crl"))
        caCert.verify(ca.public)
        // getBasicConstraints gives a CA certificate's path length limit, here 1, and -1 for a
        // non-CA certificate, as checked below.
        assertEquals(1, caCert.basicConstraints)
        assertTrue(caCert.keyUsage[5])
        assertTrue(caCert.getExtensionValue("2.5.29.31") != null)

        val ee = CommonCrypto.genKP("RSA", 1024)
        // The issuer comes positionally from the CA certificate's subject, so the end-entity
        // certificate must name CN=CA as issuer.
        val eeCert = CommonCrypto.genCert(ee.public, X500Principal("CN=node"), caCert.subjectX500Principal,
                ca.private, false, now, later)
        eeCert.verify(ca.public)
        assertEquals(ee.public, eeCert.publicKey)
        assertEquals(X500Principal("CN=CA"), eeCert.issuerX500Principal)
        assertEquals(-1, eeCert.basicConstraints)
        assertTrue(eeCert.extendedKeyUsage.contains("1.3.6.1.5.5.7.3.1"))
        assertTrue(eeCert.sigAlgName.contains("SHA3-256", ignoreCase = true))

        assertThrows<CryptoException> {
            CommonCrypto.genCert(ee.public, X500Principal("CN=x"), signingKey = dsaKeys.private, ca = false,
                    from = now, to = later)
        }
    }

    @Test
    fun `serial numbers are positive`() {
        val kp = CommonCrypto.genKP()
        val now = Date()
        // Checks 32 certificates for the same key and instant; a validity span whose start equals
        // its end is accepted.
        repeat(32) {
            val cert = CommonCrypto.genCert(kp.public, X500Principal("CN=n"), signingKey = kp.private, ca = false,
                    from = now, to = now)
            assertEquals(1, cert.serialNumber.signum())
        }
    }

    @Test
    fun `encode and decode a public key`() {
        val key = CommonCrypto.genKP().public
        val encoded = CommonCrypto.encode(key)
        // encode gives 33 bytes here, and decode must refuse the same bytes with the first one set
        // to 0x04. Clones are passed so that encoded stays fit for the later comparison, whatever
        // decode does with its input.
        assertEquals(33, encoded.size)
        val decoded = CommonCrypto.decode(encoded.clone())
        assertEquals(key.w, decoded.w)
        assertArrayEquals(encoded, CommonCrypto.encode(decoded))

        assertThrows<CryptoException> { CommonCrypto.decode(encoded.clone().also { it[0] = 0x04 }) }
    }

    @Test
    fun `encrypt for the holder of the private key`() {
        val kp = CommonCrypto.genKP()
        val cipherText = CommonCrypto.encrypt(kp.public, "secret".toByteArray())
        // Opening the ciphertext with a stock JCA ECIES cipher ties encrypt's output to that
        // cipher's format.
        val cipher = Cipher.getInstance("ECIES").apply { init(Cipher.DECRYPT_MODE, kp.private) }
        assertEquals("secret", String(cipher.doFinal(cipherText)))
    }

    @Test
    fun `signed frames are validated`() {
        val kp = CommonCrypto.genKP()
        val frame = CommonCrypto.sign(kp.private, byteArrayOf(1, 2, 3))
        assertArrayEquals(byteArrayOf(1, 2, 3), CommonCrypto.validate(frame, kp.public))

        // Four frames must fail: one with byte 5 raised by one, the right frame under another key,
        // the frame one byte short, and one whose first byte is 0x7f.
        assertThrows<CryptoException> { CommonCrypto.validate(frame.clone().also { it[5]++ }, kp.public) }
        assertThrows<CryptoException> { CommonCrypto.validate(frame, CommonCrypto.genKP().public) }
        assertThrows<CryptoException> { CommonCrypto.validate(frame.copyOf(frame.size - 1), kp.public) }
        assertThrows<CryptoException> { CommonCrypto.validate(frame.clone().also { it[0] = 0x7f }, kp.public) }
    }

    @Test
    fun `sha3 after init`() {
        // init runs first; the digest is compared as upper-case hex.
        CommonCrypto.init()
        assertEquals("3A985DA74FE225B2045C172D6BD390BD855F086E3E9D525B46BFE24511431532",
                CommonCrypto.sha3("abc".toByteArray()).joinToString("") { "%02X".format(it) })
    }

    @Test
    fun `signature and TLS names follow the key`() {
        val ec = CommonCrypto.genKP()
        // The EC private key's Signature instance must then sign a single byte that the public key
        // verifies.
        assertEquals("SHA3-256/ECDSA", ec.private.getSignatureAlgorithm())
        val sig = ec.private.getSignatureInstance().apply { initSign(ec.private); update(1) }.sign()
        assertTrue(ec.private.getSignatureInstance().apply { initVerify(ec.public); update(1) }.verify(sig))
        assertEquals("SHA3-256/RSA", CommonCrypto.genKP("RSA", 1024).private.getSignatureAlgorithm())

        assertEquals("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384", ec.public.getTLSCipherSuites()[0])
        // The EC private key's suites followed by the RSA public key's suites, in this order, must
        // equal TLS_CIPHERS.
        assertEquals(ec.private.getTLSCipherSuites().toList() + CommonCrypto.genKP("RSA", 1024).public.getTLSCipherSuites(),
                CommonCrypto.TLS_CIPHERS.toList())
        assertThrows<CryptoException> { dsaKeys.public.getTLSCipherSuites() }
        assertThrows<CryptoException> { dsaKeys.private.getSignatureAlgorithm() }
    }
}
