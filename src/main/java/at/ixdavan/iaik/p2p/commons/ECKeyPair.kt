/*
 * Holds a key pair as EC-typed halves. Construction throws ClassCastException when either key is
 * not EC, and toKP rebuilds a plain KeyPair.
 */
package at.ixdavan.iaik.p2p.commons

import java.security.KeyPair
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey

class ECKeyPair(kp: KeyPair) {
    val public: ECPublicKey
    val private: ECPrivateKey

    fun toKP(): KeyPair = KeyPair(public, private)

    init {
        this.public = kp.public as ECPublicKey
        this.private = kp.private as ECPrivateKey
    }
}
