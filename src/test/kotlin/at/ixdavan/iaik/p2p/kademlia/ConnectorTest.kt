/*
 * Sends real datagrams over loopback between two connectors on fixed ports, closing them in
 * finally so the ports stay free for other tests. The plain UdpConnectors share one
 * KadStatistician, so the sent and received totals must each equal one message's bytes. The signed
 * EcUdpConnectors must also reject a frame altered after signing.
 */
package at.ixdavan.iaik.p2p.kademlia

import at.ixdavan.iaik.p2p.commons.CommonCrypto
import at.ixdavan.iaik.p2p.kademlia.message.SimpleMessage
import at.ixdavan.iaik.p2p.kademlia.net.EcUdpConnector
import at.ixdavan.iaik.p2p.kademlia.net.UdpConnector
import at.ixdavan.iaik.p2p.kademlia.node.KademliaID
import at.ixdavan.iaik.p2p.kademlia.node.KeyBasedID
import at.ixdavan.iaik.p2p.kademlia.node.Node
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

class ConnectorTest {

    @Test
    fun `plain connectors deliver a datagram and count its bytes`() {
        val stats = KadStatistician()
        val a = UdpConnector(port = 17611, statistician = stats).apply { open() }
        val b = UdpConnector(port = 17612, statistician = stats).apply { open() }
        try {
            val msg = SimpleMessage(Node(KademliaID(ByteArray(20)), a), Node(KademliaID(ByteArray(20) { 1 }), b), 7, "hello")
            a.send(msg)
            val (commID, received) = b.receive()
            assertEquals(7, commID)
            assertEquals(msg.toString(), received.toString())
            assertEquals(msg.bytes().size.toLong(), stats.totalDataSent)
            assertEquals(stats.totalDataSent, stats.totalDataReceived)
        } finally {
            a.close()
            b.close()
        }
    }

    @Test
    fun `signed connectors deliver a datagram and refuse a changed one`() {
        val kp1 = CommonCrypto.genKP()
        val kp2 = CommonCrypto.genKP()
        val a = EcUdpConnector(kp1.private, port = 17613).apply { open() }
        val b = EcUdpConnector(kp2.private, port = 17614).apply { open() }
        try {
            val msg = SimpleMessage(Node(KeyBasedID(kp1.public), a), Node(KeyBasedID(kp2.public), b), 8, "signed")
            a.send(msg)
            assertEquals(msg.toString(), b.receive().msg.toString())

            val payload = msg.bytes()
            val frame = CommonCrypto.sign(kp1.private, payload)
            // The frame still carries the signature over the original payload but has one byte
            // raised, and it reaches b from an unrelated socket on the loopback address.
            frame[4 + payload.size - 1]++
            DatagramSocket().use { it.send(DatagramPacket(frame, frame.size, InetAddress.getLoopbackAddress(), 17614)) }
            // The connector itself throws instead of dropping the frame; dropping such frames is
            // left to KadServer.listen.
            assertTrue(assertThrows<IOException> { b.receive() }.cause is at.ixdavan.iaik.p2p.commons.CryptoException)
        } finally {
            a.close()
            b.close()
        }
    }
}
