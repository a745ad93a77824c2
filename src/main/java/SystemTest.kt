/*
 * Starts two Kademlia nodes on loopback UDP ports 7571 and 7572, each identified by a KeyBasedID
 * built from its own new public key. It bootstraps the first from the second and then sends a
 * SimpleMessage from the first to the second. Routing tables are printed before and after
 * bootstrap, and nothing is asserted.
 */
import at.ixdavan.iaik.p2p.commons.CommonCrypto
import at.ixdavan.iaik.p2p.kademlia.JKademliaNode
import at.ixdavan.iaik.p2p.kademlia.message.SimpleMessage
import at.ixdavan.iaik.p2p.kademlia.message.SimpleReceiver
import at.ixdavan.iaik.p2p.kademlia.net.EcUdpConnector
import at.ixdavan.iaik.p2p.kademlia.node.KeyBasedID

import java.io.IOException
import java.net.InetAddress
import java.net.SocketException

object SystemTest {

    @org.junit.jupiter.api.Test
    fun test() {
        var kad1: JKademliaNode? = null
        var kad2: JKademliaNode? = null
        try {
            val kp1 = CommonCrypto.genKP()
            val kp2 = CommonCrypto.genKP()

            kad1 = JKademliaNode("Joshua", KeyBasedID(kp1.public),
                    EcUdpConnector(kp1.private, InetAddress.getLoopbackAddress(), 7571))
            kad2 = JKademliaNode("Crystal", KeyBasedID(kp2.public),
                    EcUdpConnector(kp2.private, InetAddress.getLoopbackAddress(), 7572))

            println(kad1.routingTable)
            println()
            println(kad2.routingTable)

            kad1.bootstrap(kad2.node)

            println(kad1.routingTable)
            println(kad2.routingTable)

            // The sleeps give bootstrap and message delivery time to complete before shutdown.
            Thread.sleep(2000)

            kad1.server.sendMessage(SimpleMessage(kad1.node, kad2.node, 0, "Foooo"), SimpleReceiver())

            Thread.sleep(1000)

        } catch (e: IOException) {
            // SocketException is an IOException subtype, so socket errors are tolerated while any
            // other I/O error fails the test.
            if (e !is SocketException)
                throw e
        } finally {
            try {
                // Both nodes are nullable so shutdown runs only for those actually constructed.
                kad1?.shutdown(false)
                kad2?.shutdown(false)
            } catch (e: IOException) {
                if (e !is SocketException)
                    throw e
            }
        }
    }
}
