/*
 * Round-trips identifiers and messages through byte streams and checks that they come back the
 * same. The bytes and input helpers defined here serialize any OutStreamable and wrap bytes for
 * reading; ConnectorTest uses bytes too.
 */
package at.ixdavan.iaik.p2p.kademlia

import at.ixdavan.iaik.p2p.commons.CommonCrypto
import at.ixdavan.iaik.p2p.kademlia.exceptions.UnknownMessageException
import at.ixdavan.iaik.p2p.kademlia.message.MessageFactory
import at.ixdavan.iaik.p2p.kademlia.message.NodeLookupMessage
import at.ixdavan.iaik.p2p.kademlia.message.NodeReplyMessage
import at.ixdavan.iaik.p2p.kademlia.message.OutStreamable
import at.ixdavan.iaik.p2p.kademlia.message.PingMessage
import at.ixdavan.iaik.p2p.kademlia.message.PongMessage
import at.ixdavan.iaik.p2p.kademlia.message.SimpleMessage
import at.ixdavan.iaik.p2p.kademlia.net.EcUdpConnector
import at.ixdavan.iaik.p2p.kademlia.net.UdpConnector
import at.ixdavan.iaik.p2p.kademlia.node.Identifier
import at.ixdavan.iaik.p2p.kademlia.node.KademliaID
import at.ixdavan.iaik.p2p.kademlia.node.KeyBasedID
import at.ixdavan.iaik.p2p.kademlia.node.Node
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress

fun OutStreamable.bytes(): ByteArray = ByteArrayOutputStream().also { toStream(DataOutputStream(it)) }.toByteArray()

fun ByteArray.input() = DataInputStream(ByteArrayInputStream(this))

class WireFormatTest {

    @Test
    fun `identifiers go through a stream`() {
        val kp = CommonCrypto.genKP()
        val ecId = KeyBasedID(kp.public)
        val ecBack = Identifier.fromStr(ecId.bytes().input()) as KeyBasedID
        assertEquals(ecId, ecBack)
        // The key-based id must carry back a key with the same point, and building it from the
        // encoded key must give an equal id.
        assertEquals(kp.public.w, ecBack.key!!.w)
        assertEquals(ecId, KeyBasedID(CommonCrypto.encode(kp.public)))

        val kadId = Identifier.forData(Identifier.Type.KAD, ByteArray(20) { it.toByte() })
        assertEquals(kadId, Identifier.fromStr(kadId.bytes().input()))
        // Upper-case hex, two digits per byte, in byte order.
        assertEquals("000102030405060708090A0B0C0D0E0F10111213", kadId.hexRepresentation())

        // A lone type byte 9 must throw IllegalArgumentException.
        assertThrows<IllegalArgumentException> { Identifier.fromStr(byteArrayOf(9).input()) }
    }

    @Test
    fun `generated ids lie at the asked distance`() {
        val id = KademliaID(ByteArray(20) { (it * 37).toByte() })
        // These cover the boundaries of generateNodeIdByDistance: 0 gives the id itself, 1 and 8
        // the lowest and highest bits of the last byte, 9 the lowest bit of the byte before it,
        // and 160 the top bit of the first byte.
        for (distance in listOf(0, 1, 8, 9, 160))
            assertEquals(distance, id.getDistance(id.generateNodeIdByDistance(distance)))
    }

    @Test
    fun `messages go through a stream`() {
        val kp = CommonCrypto.genKP()
        val a = Node(KademliaID(ByteArray(20) { 1 }), UdpConnector(port = 1001))
        val b = Node(KeyBasedID(kp.public), EcUdpConnector(kp.private, port = 1002))
        val messages = listOf(PingMessage(a, b, 1), PongMessage(b, a, 2), SimpleMessage(a, b, 3, "hi"),
                NodeLookupMessage(a, b, b.nodeId, 4))
        // A NodeReplyMessage carrying the other four covers nested messages and both id types.
        for (msg in messages + NodeReplyMessage(b, a, 5, messages)) {
            val back = MessageFactory.createMessage(msg.bytes().input())
            assertEquals(msg.toString(), back.toString())
            assertEquals(msg.timestamp, back.timestamp)
            assertEquals(msg.target, back.target)
        }
        // b's EcUdpConnector was built from a port alone; after the trip it must read back port
        // 1002 on the loopback address.
        val target = MessageFactory.createMessage(messages[0].bytes().input()).target.connector as EcUdpConnector
        assertEquals(1002, target.port)
        assertEquals(InetAddress.getLoopbackAddress(), target.address)

        // A lone code byte 42 matches no message type and must throw.
        assertThrows<UnknownMessageException> { MessageFactory.createMessage(byteArrayOf(42).input()) }
    }
}
