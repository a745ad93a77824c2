/*
 * The single exception type for crypto failures, carrying a message, a cause or both.
 */
package at.ixdavan.iaik.p2p.commons

class CryptoException(msg: String? = null, e: Exception? = null) : Exception(msg, e) {
    constructor(e: Exception) : this(null, e)
}
