/*
 * Abstract base for message transports, tagged with a one-byte type that selects the concrete
 * subclass. Subclasses supply send, receive and open. The companion rebuilds a connector from a
 * stream laid out as a type byte, a length-prefixed address and a four-byte port.
 */
package at.ixdavan.iaik.p2p.kademlia.net

import at.ixdavan.iaik.p2p.kademlia.KadStatistician
import at.ixdavan.iaik.p2p.kademlia.message.Message
import at.ixdavan.iaik.p2p.kademlia.message.OutStreamable
import java.io.Closeable
import java.io.DataInputStream
import java.io.IOException
import java.net.InetAddress

abstract class Connector : OutStreamable, Closeable {
    @Throws(IOException::class)
    abstract fun send(msg: Message)
    @Throws(IOException::class)
    abstract fun receive(): MessageMapping
    @Throws(IOException::class)
    abstract fun open()
    val statistician: KadStatistician?
    val type: Type

    enum class Type(val id: Byte) {
        UDP(1),
        ECUDP(2);

        companion object {
            @Throws(IOException::class)
            fun fromID(id: Byte): Type {
                // Returns the first constant whose id matches. An unknown byte falls through to
                // the exception.
                Type.values().filter { ty -> ty.id == id }.forEach { return it }
                throw IOException("cannot find connector of type $id")
            }
        }
    }

    constructor(type: Type, statistician: KadStatistician?) {
        this.type = type
        this.statistician = statistician
    }

    companion object {
        /**
         * reconstruct a connector from its serialised form
         */
        @Throws(IOException::class)
        fun fromStr(`in`: DataInputStream): Connector {
            val type: Type = Type.fromID(`in`.readByte())
            val addr: InetAddress = readAddr(`in`)
            val port: Int = `in`.readInt()
            return when (type) {
                // The rebuilt ECUDP connector gets a null signing key and no statistician, so its
                // serialiseMessage throws IOException.
                Type.ECUDP -> EcUdpConnector(null, addr, port)
                Type.UDP -> UdpConnector(addr, port)
            }
        }

        private fun readAddr(inp: DataInputStream): InetAddress {
            // The length is one byte, for example 4 for IPv4 or 16 for IPv6.
            // InetAddress.getByAddress rejects any other length.
            val addrLen: Int = inp.readByte().toInt()
            val addr = ByteArray(addrLen)
            inp.read(addr)
            return InetAddress.getByAddress(addr)
        }
    }
}
