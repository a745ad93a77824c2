/*
 * Bundles a private key with its X.509 certificate chain as one value.
 */
package at.ixdavan.iaik.p2p.commons

import java.security.PrivateKey
import java.security.cert.X509Certificate

data class KeyAndCertChain(val key: PrivateKey, val chain: Array<X509Certificate>)
