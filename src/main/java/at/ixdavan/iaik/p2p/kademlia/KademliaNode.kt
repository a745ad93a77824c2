/*
 * What receivers see of the local node: its routing table and a way to stop it.
 */
package at.ixdavan.iaik.p2p.kademlia

import java.io.IOException

interface KademliaNode {
    val routingTable: RoutingTable

    /**
     * Stops the node; with waitForListener set, returns only once its listening thread has ended.
     */
    @Throws(IOException::class)
    fun shutdown(waitForListener: Boolean)
}
