/*
 * Builds a node from an id and a connector, opens the connector and starts its KadServer during
 * construction, and joins a network by looking up its own id at one known node. Receivers reach
 * the routing table through this object.
 */
package at.ixdavan.iaik.p2p.kademlia

import at.ixdavan.iaik.p2p.kademlia.exceptions.RoutingException
import at.ixdavan.iaik.p2p.kademlia.message.Message
import at.ixdavan.iaik.p2p.kademlia.message.NodeLookupMessage
import at.ixdavan.iaik.p2p.kademlia.message.NodeReplyReceiver
import at.ixdavan.iaik.p2p.kademlia.message.Receiver
import at.ixdavan.iaik.p2p.kademlia.net.Connector
import at.ixdavan.iaik.p2p.kademlia.node.Identifier
import at.ixdavan.iaik.p2p.kademlia.node.Node
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * A running node: opens its connector and starts its server when built.
 */
class JKademliaNode @Throws(IOException::class) constructor(
    val name: String,
    id: Identifier,
    connector: Connector,
    private val config: KadConfiguration = KadConfiguration()
) : KademliaNode {

    val node = Node(id, connector)
    /**
     * Set before server, because the server starts listening at once and may hand a message to a
     * receiver that reads this table.
     */
    override val routingTable = RoutingTable(node, config)
    val server: KadServer

    init {
        connector.open()
        server = KadServer(connector, this, config)
    }

    /**
     * Looks up the own id at the given node; returns once its reply is in the routing table.
     */
    @Throws(IOException::class)
    fun bootstrap(bootstrapNode: Node) {
        val replied = CountDownLatch(1)
        val replyReceiver = NodeReplyReceiver(server, this, config)
        server.sendMessage(NodeLookupMessage(node, bootstrapNode, node.nodeId, Random.nextInt()), object : Receiver {
            override fun receive(incoming: Message, conversationId: Int) {
                replyReceiver.receive(incoming, conversationId)
                // Counted down only after the reply has gone through NodeReplyReceiver, so
                // bootstrap returns once the reply is recorded.
                replied.countDown()
            }

            override fun timeout(conversationId: Int) {
            }
        })
        // The server's own timeout only calls the empty timeout above, so this await, on the same
        // response timeout, is what fails the call.
        if (!replied.await(config.responseTimeout, TimeUnit.MILLISECONDS))
            throw RoutingException("No reply from bootstrap node $bootstrapNode")
    }

    @Throws(IOException::class)
    override fun shutdown(waitForListener: Boolean) = server.shutdown(waitForListener)

    override fun toString(): String = "$name ($node)"
}
