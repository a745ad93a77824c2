/*
 * Carries Kademlia messages as single UDP datagrams. send serialises a Message into one byte array
 * and posts it to the address and port of the target's own UdpConnector. receive blocks for one
 * datagram, copies its bytes out and lets MessageFactory rebuild the Message, mapped by its
 * commID. open must run before either call, since both throw IOException while the socket is null,
 * and close returns the connector to that state so it can be opened again. Byte counts of traffic
 * go to the optional statistician.
 */
package at.ixdavan.iaik.p2p.kademlia.net

import at.ixdavan.iaik.p2p.kademlia.KadStatistician
import at.ixdavan.iaik.p2p.kademlia.message.Message
import at.ixdavan.iaik.p2p.kademlia.message.MessageFactory

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * The protected constructor lets subclasses pass their own connector type while reusing the UDP
 * transport.
 */
open class UdpConnector protected constructor(
    type: Connector.Type,
    val address: InetAddress,
    val port: Int,
    statistician: KadStatistician? = null
) : Connector(type, statistician) {

    @JvmOverloads
    constructor(
        address: InetAddress = InetAddress.getLoopbackAddress(),
        port: Int,
        statistician: KadStatistician? = null
    ) : this(Connector.Type.UDP, address, port, statistician)

    private var socket: DatagramSocket? = null

    @Throws(IOException::class)
    override fun toStream(out: DataOutputStream) {
        // A length byte precedes the raw address so a reader can tell a 4-byte IPv4 address from a
        // 16-byte IPv6 one; the port follows as a 4-byte int.
        out.writeByte(address.address.size)
        out.write(address.address)
        out.writeInt(port)
    }

    @Throws(IOException::class)
    override fun receive(): MessageMapping {
        val buffer = ByteArray(DATAGRAM_BUFFER_SIZE)
        val packet = DatagramPacket(buffer, buffer.size)
        // DatagramSocket.receive returns Unit, so the elvis branch only fires when no socket is
        // open.
        socket?.receive(packet) ?: throw IOException()
        statistician?.receivedData(packet.length)
        return ByteArrayInputStream(parsePacket(packet)).use {
            DataInputStream(it).use { din ->
                val msg = MessageFactory.createMessage(din)
                din.close()
                MessageMapping(msg.commID, msg)
            }
        }
    }

    @Throws(IOException::class)
    protected open fun parsePacket(packet: DatagramPacket): ByteArray {
        val offset = packet.offset
        return ByteArray(packet.length - offset).also {
            System.arraycopy(packet.data, offset, it, 0, packet.length - offset)
        }
    }

    @Throws(IOException::class)
    override fun send(msg: Message) {
        val target = msg.target
        (target.connector as? UdpConnector ?: throw IOException(
            "Cannot send message to ${target.connector.javaClass.simpleName} but only to ${javaClass.simpleName}"
        )).also {
            serialiseMessage(msg).run {
                // Payloads over 65,536 bytes are rejected, matching the buffer that receive
                // allocates, so an accepted message fits that buffer.
                if (size > DATAGRAM_BUFFER_SIZE)
                    throw IOException("Message is too big")

                DatagramPacket(this, 0, this.size).run {
                    setSocketAddress(InetSocketAddress(it.address, it.port))
                    this@UdpConnector.socket?.send(this) ?: throw IOException("socket was closed propr to sending")
                }
                statistician?.sentData(size)
            }
        }
    }

    @Throws(IOException::class)
    protected open fun serialiseMessage(msg: Message) =
        ByteArrayOutputStream().use {
            DataOutputStream(it).use { dout ->
                msg.toStream(dout)
                dout.close()
                it.toByteArray()
            }
        }

    @Throws(IOException::class)
    override fun open(): Unit = synchronized(this) {
        if (socket != null)
            throw IOException("Already open!")

        // Binds the given port on all local addresses; the address field is not used here.
        socket = DatagramSocket(port)
    }

    override fun close(): Unit = synchronized(this) {
        socket?.run {
            close()
            socket = null
        }
    }

    companion object {
        private const val DATAGRAM_BUFFER_SIZE = 65_536
    }
}
