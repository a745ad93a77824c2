/*
 * Sorts nodes into buckets by XOR distance and answers closest-node queries across every bucket;
 * every method locks the table, which the listening thread and other callers share.
 */
package at.ixdavan.iaik.p2p.kademlia

import at.ixdavan.iaik.p2p.kademlia.message.Message
import at.ixdavan.iaik.p2p.kademlia.node.Identifier
import at.ixdavan.iaik.p2p.kademlia.node.Node

/**
 * Keeps the newest message from each known node, in the bucket of the node's distance from the
 * local id, at most k a bucket. The local node itself is never kept.
 */
class RoutingTable(val localNode: Node, private val config: KadConfiguration) {

    /**
     * Distances run from 0 to numBits, hence numBits + 1 lists; index 0 stays empty because insert
     * skips the local id.
     */
    private val buckets = Array(localNode.nodeId.numBits + 1) { mutableListOf<Message>() }

    @Synchronized
    fun insert(msg: Message) {
        val distance = localNode.nodeId.getDistance(msg.origin.nodeId)
        if (distance == 0)
            return
        val bucket = buckets[distance]
        // Nodes compare by id only, so a message from the same id under another connector still
        // matches. An equal or newer timestamp replaces the stored message; an older one is
        // ignored.
        val index = bucket.indexOfFirst { it.origin == msg.origin }
        if (index >= 0) {
            if (bucket[index].timestamp <= msg.timestamp)
                bucket[index] = msg
        } else if (bucket.size < config.k) {
            bucket.add(msg)
        }
    }

    /**
     * At most num entries, the closest to target first.
     */
    @Synchronized
    fun findClosest(target: Identifier, num: Int): List<Message> =
        buckets.flatMap { it }.sortedBy { target.getDistance(it.origin.nodeId) }.take(num)

    @Synchronized
    override fun toString(): String = buildString {
        append("Routing table of ").append(localNode)
        buckets.forEachIndexed { distance, bucket ->
            bucket.forEach { append("\n  distance ").append(distance).append(": ").append(it.origin) }
        }
    }
}
