/*
 * Maps a key's algorithm name to a signature algorithm name and to TLS cipher suite names. The
 * name is matched exactly as "RSA" or "EC", and any other name throws CryptoException.
 */
@file:JvmName("CommonCryptoKt")

package at.ixdavan.iaik.p2p.commons

import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature

fun PrivateKey.getSignatureInstance(): Signature {
    return Signature.getInstance(this.getSignatureAlgorithm())
}

/**
 * genCert passes this name to AlgorithmID.getAlgorithmID to sign certificates.
 */
fun PrivateKey.getSignatureAlgorithm() : String {
    return when {
        this.algorithm.equals("RSA") -> {
            "SHA3-256/RSA"
        }
        this.algorithm.equals("EC") -> {
            "SHA3-256/ECDSA"
        }
        else -> {
            throw CryptoException("Algorithm " + this.algorithm + " is not supported!")
        }
    }
}

fun PrivateKey.getTLSCipherSuites() : Array<String> {
    return getCipherSuites(this.algorithm)
}

fun PublicKey.getTLSCipherSuites() : Array<String> {
    return getCipherSuites(this.algorithm)
}

/**
 * Example: "EC" yields TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384 first, followed by the two AES-128
 * suites.
 */
internal fun getCipherSuites(algo: String): Array<String> {
    val sigAlgo =
        when(algo) {
            "RSA" -> "RSA"
            "EC" -> "ECDSA"
            else -> throw CryptoException("Algorithm $algo not supported!")
        }

    return arrayOf(
            "TLS_ECDHE_$sigAlgo" + "_WITH_AES_256_CBC_SHA384",
            "TLS_ECDHE_$sigAlgo" + "_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_$sigAlgo" + "_WITH_AES_128_CBC_SHA256"
    )
}
