/*
 * Carries a node's identity and address inside messages. toStream and the stream constructor
 * mirror each other, and routing tables match nodes through equals and hashCode.
 */
package at.ixdavan.iaik.p2p.kademlia.node

import at.ixdavan.iaik.p2p.kademlia.message.OutStreamable
import at.ixdavan.iaik.p2p.kademlia.net.Connector
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

/**
 * A node of the network: its identifier and the connector it is reached through. Two nodes are
 * equal when their identifiers are.
 */
class Node(val nodeId: Identifier, val connector: Connector) : OutStreamable {

    /**
     * Reads what toStream writes.
     */
    @Throws(IOException::class)
    constructor(input: DataInputStream) : this(Identifier.fromStr(input), Connector.fromStr(input))

    /**
     * Wire layout: the identifier (type byte first), the connector's type byte, then the connector.
     */
    @Throws(IOException::class)
    override fun toStream(out: DataOutputStream) {
        nodeId.toStream(out)
        // KademliaID.toStream writes its own type byte, but the connector's type byte is written
        // here, ahead of the connector's data.
        out.writeByte(connector.type.id.toInt())
        connector.toStream(out)
    }

    /**
     * A node met again under another connector equals the stored one, which is how
     * RoutingTable.insert finds the entry to replace.
     */
    override fun equals(other: Any?): Boolean = other is Node && nodeId == other.nodeId

    override fun hashCode(): Int = nodeId.hashCode()

    override fun toString(): String = nodeId.toString()
}
