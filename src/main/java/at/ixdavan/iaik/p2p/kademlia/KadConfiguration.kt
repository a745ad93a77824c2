package at.ixdavan.iaik.p2p.kademlia

/**
 * k is the most entries a routing table bucket and a node reply hold; a sent message waits
 * responseTimeout milliseconds for its reply.
 */
class KadConfiguration(val k: Int = 20, val responseTimeout: Long = 2000)
