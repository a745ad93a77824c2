/*
 * Extends the UDP transport so that outgoing message bytes are signed with an EC private key.
 * Incoming packets are checked against the key held in the sender's node ID. Sending goes through
 * serialiseMessage, which passes the parent's bytes to CommonCrypto.sign. Receiving goes through
 * parsePacket, which parses the message to find its origin and then returns
 * CommonCrypto.validate's output. Crypto failures surface as IOException.
 */
package at.ixdavan.iaik.p2p.kademlia.net

import at.ixdavan.iaik.p2p.commons.CommonCrypto
import at.ixdavan.iaik.p2p.commons.CryptoException
import at.ixdavan.iaik.p2p.kademlia.KadStatistician
import at.ixdavan.iaik.p2p.kademlia.message.Message
import at.ixdavan.iaik.p2p.kademlia.message.MessageFactory
import at.ixdavan.iaik.p2p.kademlia.node.KeyBasedID
import at.ixdavan.iaik.p2p.kademlia.node.Node
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress
import java.security.interfaces.ECPrivateKey

/**
 * A UDP connector that signs all sent messages using an EC key
 */
class EcUdpConnector @JvmOverloads constructor(
    private val signingKey: ECPrivateKey?,
    address: InetAddress = InetAddress.getLoopbackAddress(),
    port: Int,
    statistician: KadStatistician? = null
) : UdpConnector(Connector.Type.ECUDP, address, port, statistician) {

    @Throws(IOException::class)
    override fun serialiseMessage(msg: Message): ByteArray {
        // This check runs before any serialising, so a keyless connector, such as one built by
        // Connector.fromStr, fails on every call.
        if (signingKey == null) {
            throw IOException("signing key nit set!")
        }
        val data = super.serialiseMessage(msg)
        val origin: Node = msg.origin
        // The check looks at the connector of the message's origin node. Any origin that is not
        // ECUDP is rejected.
        return if (origin.connector is EcUdpConnector) {
            try {
                CommonCrypto.sign(signingKey, data)
            } catch (e: CryptoException) {
                throw IOException(e)
            }
        } else {
            throw IOException("Can only send to EcUdpConnector")
        }
    }

    @Throws(IOException::class)
    override fun parsePacket(packet: DatagramPacket): ByteArray {
        try {
            val data = super.parsePacket(packet)
            val bIn = ByteArrayInputStream(data)
            val `in` = DataInputStream(bIn)
            // Skips the first four bytes of the parent's output so that MessageFactory starts
            // reading at the message itself.
            `in`.skipBytes(4)
            val msg: Message = MessageFactory.createMessage(`in`)
            `in`.close()
            val origin: Node = msg.origin
            // A non-KeyBasedID origin throws ClassCastException, and a null key throws from the !!
            // operator. Neither of these is wrapped in IOException.
            val id = origin.nodeId as KeyBasedID
            logger.debug { "validating signature for $msg" }
            // Validation covers the whole data, four-byte prefix included. Its result becomes the
            // packet payload.
            return CommonCrypto.validate(data, id.key!!)
        } catch (e: CryptoException) {
            throw IOException(e)
        }
    }
}
