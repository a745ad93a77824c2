/*
 * Sends messages through one connector and runs a daemon thread that takes each incoming datagram
 * and hands it to a receiver. A send with a receiver parks it in pending under the message's
 * commID and arms a timer task. Whichever of the reply or the timer removes that entry first wins,
 * so for one send a receiver gets either receive or timeout, never both. A message nobody waits
 * for goes to a fresh receiver picked by its code. shutdown stops the loop, the timer and the
 * connector.
 */
package at.ixdavan.iaik.p2p.kademlia

import at.ixdavan.iaik.p2p.kademlia.exceptions.KadServerDownException
import at.ixdavan.iaik.p2p.kademlia.message.Message
import at.ixdavan.iaik.p2p.kademlia.message.NodeLookupMessage
import at.ixdavan.iaik.p2p.kademlia.message.NodeLookupReceiver
import at.ixdavan.iaik.p2p.kademlia.message.NodeReplyMessage
import at.ixdavan.iaik.p2p.kademlia.message.NodeReplyReceiver
import at.ixdavan.iaik.p2p.kademlia.message.PingMessage
import at.ixdavan.iaik.p2p.kademlia.message.PingReceiver
import at.ixdavan.iaik.p2p.kademlia.message.Receiver
import at.ixdavan.iaik.p2p.kademlia.message.SimpleMessage
import at.ixdavan.iaik.p2p.kademlia.message.SimpleReceiver
import at.ixdavan.iaik.p2p.kademlia.net.Connector
import mu.KotlinLogging
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.schedule
import kotlin.concurrent.thread

private val logger = KotlinLogging.logger {}

/**
 * Sends through the connector and hands each received message to a receiver: the one its commID
 * waits on, else one chosen by the message's code.
 */
class KadServer(
    private val connector: Connector,
    private val localNode: KademliaNode,
    private val config: KadConfiguration
) {
    /** The receiver that waits on a commID, with the task that times it out. */
    private val pending = ConcurrentHashMap<Int, Pair<Receiver, TimerTask>>()
    private val timer = Timer(true)

    @Volatile
    private var isRunning = true

    /**
     * Declared after pending, timer and isRunning because property initializers run in order and
     * the thread started here reads them at once.
     */
    private val listener = thread(isDaemon = true, name = "KadServer") { listen() }

    /**
     * With a receiver, the reply under msg.commID goes to it, or its timeout is called when none
     * comes within the response timeout.
     */
    @Throws(IOException::class)
    fun sendMessage(msg: Message, receiver: Receiver?) {
        if (!isRunning)
            throw KadServerDownException("Server is down")
        if (receiver != null) {
            val timeout = timer.schedule(config.responseTimeout) { timedOut(msg.commID) }
            // A second send under a commID that is still waiting replaces the receiver and cancels
            // the old timer, so the old receiver hears nothing more.
            pending.put(msg.commID, receiver to timeout)?.second?.cancel()
        }
        connector.send(msg)
    }

    private fun timedOut(commID: Int) {
        try {
            // Does nothing when a reply has already removed the entry.
            pending.remove(commID)?.first?.timeout(commID)
        } catch (e: IOException) {
            logger.warn(e) { "Timeout of $commID failed" }
        }
    }

    private fun receiverFor(msg: Message): Receiver? = when (msg.code()) {
        PingMessage.CODE -> PingReceiver(this, localNode, config)
        SimpleMessage.CODE -> SimpleReceiver()
        NodeLookupMessage.CODE -> NodeLookupReceiver(this, localNode, config)
        NodeReplyMessage.CODE -> NodeReplyReceiver(this, localNode, config)
        else -> null
    }

    private fun listen() {
        while (isRunning) {
            try {
                val (commID, msg) = connector.receive()
                // A matching reply cancels the timer. A commID nobody waits on, including a reply
                // that arrives after its timeout, falls to receiverFor, and a null receiver drops
                // the message.
                val waiting = pending.remove(commID)?.let { (receiver, timeout) -> timeout.cancel(); receiver }
                (waiting ?: receiverFor(msg))?.receive(msg, commID)
            } catch (e: Exception) {
                // A datagram that does not parse or verify is dropped.
                if (isRunning)
                    logger.warn(e) { "Dropped an incoming message" }
            }
        }
    }

    /**
     * Stops listening and closes the connector; with waitForListener set, returns once the
     * listening thread has ended.
     */
    fun shutdown(waitForListener: Boolean) {
        // isRunning turns false before the connector closes, so the loop ends and any exception
        // the closing causes there is not logged as a dropped message.
        isRunning = false
        timer.cancel()
        connector.close()
        if (waitForListener)
            listener.join()
    }
}
