/*
 * Runs real nodes on loopback UDP ports, each test on its own ports. It checks bootstrap, the
 * server surviving a bad datagram, timeouts and shutdown, plus the routing table's rules on a
 * table built directly. running shuts every node down with waitForListener set, even on failure,
 * so threads end and ports are free for the next test.
 */
package at.ixdavan.iaik.p2p.kademlia

import at.ixdavan.iaik.p2p.commons.CommonCrypto
import at.ixdavan.iaik.p2p.kademlia.exceptions.KadServerDownException
import at.ixdavan.iaik.p2p.kademlia.exceptions.RoutingException
import at.ixdavan.iaik.p2p.kademlia.message.Message
import at.ixdavan.iaik.p2p.kademlia.message.PingMessage
import at.ixdavan.iaik.p2p.kademlia.message.Receiver
import at.ixdavan.iaik.p2p.kademlia.message.SimpleMessage
import at.ixdavan.iaik.p2p.kademlia.net.UdpConnector
import at.ixdavan.iaik.p2p.kademlia.node.KademliaID
import at.ixdavan.iaik.p2p.kademlia.node.Node
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class KademliaNodeTest {

    private val shortTimeout = KadConfiguration(responseTimeout = 300)

    /**
     * Takes 20 bytes of the name's sha3, so each name gives the same 160-bit id in every run.
     */
    private fun id(name: String) = KademliaID(CommonCrypto.sha3(name.toByteArray()).copyOf(20))

    private fun plainNode(name: String, port: Int, config: KadConfiguration = KadConfiguration()) =
        JKademliaNode(name, id(name), UdpConnector(port = port), config)

    /**
     * With 20, the default k, this lists every entry in these small tests, nearest to the own id
     * first.
     */
    private fun origins(node: JKademliaNode) = node.routingTable.findClosest(node.node.nodeId, 20).map { it.origin }

    private fun <T> running(vararg nodes: JKademliaNode, block: () -> T): T =
        try {
            block()
        } finally {
            nodes.forEach { it.shutdown(true) }
        }

    @Test
    fun `bootstrap fills both routing tables`() {
        val n1 = plainNode("one", 17621)
        val n2 = plainNode("two", 17622)
        running(n1, n2) {
            n1.bootstrap(n2.node)
            assertEquals(listOf(n2.node), origins(n1))
            assertEquals(listOf(n1.node), origins(n2))
        }
    }

    @Test
    fun `a ping puts the pinger into the table after a datagram that does not parse`() {
        val n1 = plainNode("one", 17623)
        val n2 = plainNode("two", 17624)
        running(n1, n2) {
            // A one-byte datagram that fails to parse reaches n2 first, and n2's listener must log
            // it and go on to handle the ping.
            DatagramSocket().use { it.send(DatagramPacket(byteArrayOf(42), 1, InetAddress.getLoopbackAddress(), 17624)) }
            // Sent without a receiver, so nothing signals arrival; the loop below polls n2's
            // table, which n2's listening thread fills, every 20 ms for up to 3 s.
            n1.server.sendMessage(PingMessage(n1.node, n2.node, 3), null)
            val deadline = System.currentTimeMillis() + 3000
            while (origins(n2).isEmpty() && System.currentTimeMillis() < deadline)
                Thread.sleep(20)
            assertEquals(listOf(n1.node), origins(n2))
        }
    }

    @Test
    fun `unanswered requests time out`() {
        val n1 = plainNode("one", 17625, shortTimeout)
        // This connector is never opened, so nothing answers at that port.
        val nobody = Node(id("nobody"), UdpConnector(port = 17626))
        running(n1) {
            val timedOut = CountDownLatch(1)
            var received = false
            n1.server.sendMessage(SimpleMessage(n1.node, nobody, 11, "anyone?"), object : Receiver {
                override fun receive(incoming: Message, conversationId: Int) {
                    received = true
                }

                override fun timeout(conversationId: Int) = timedOut.countDown()
            })
            // 3 seconds leaves ample room over the 300 ms response timeout; bootstrap below gives
            // up after the same 300 ms.
            assertTrue(timedOut.await(3, TimeUnit.SECONDS))
            assertFalse(received)

            assertThrows<RoutingException> { n1.bootstrap(nobody) }
        }
    }

    @Test
    fun `shutdown frees the port and refuses to send`() {
        val n1 = plainNode("one", 17627)
        n1.shutdown(true)
        // Binding the port again succeeds only if shutdown closed the connector.
        DatagramSocket(17627).close()
        assertThrows<KadServerDownException> {
            n1.server.sendMessage(PingMessage(n1.node, n1.node, 1), null)
        }
    }

    @Test
    fun `routing table rules`() {
        val local = Node(KademliaID(ByteArray(20)), UdpConnector(port = 1))
        val table = RoutingTable(local, KadConfiguration(k = 2))
        fun node(first: Int, last: Int) =
            Node(KademliaID(ByteArray(20).also { it[0] = first.toByte(); it[19] = last.toByte() }), UdpConnector(port = 2))

        // The self-insert is ignored at distance 0. The three 0x80 nodes share one bucket under k
        // = 2, so the third is dropped.
        table.insert(PingMessage(local, local, 1))
        (1..3).forEach { table.insert(PingMessage(node(0x80, it), local, it)) }
        val near = node(0, 1)
        table.insert(SimpleMessage(near, local, 4, "old"))
        // Same origin, so the later message replaces the earlier one, as the commID check below
        // shows.
        table.insert(SimpleMessage(near, local, 5, "new"))

        val closest = table.findClosest(local.nodeId, 10)
        // near lies closer than the 0x80 nodes; the two at equal distance keep insertion order
        // because sortedBy is stable.
        assertEquals(listOf(near, node(0x80, 1), node(0x80, 2)), closest.map { it.origin })
        assertEquals(5, closest[0].commID)
    }
}
