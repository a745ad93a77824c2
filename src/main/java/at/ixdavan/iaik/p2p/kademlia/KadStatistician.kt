/*
 * Keeps running byte totals for sent and received data; the adders lock the object, so connectors
 * on several threads can report at once.
 */
package at.ixdavan.iaik.p2p.kademlia

/**
 * Adds up the bytes a connector sends and receives.
 */
class KadStatistician {
    var totalDataSent = 0L
        private set
    var totalDataReceived = 0L
        private set

    @Synchronized
    fun sentData(size: Int) {
        totalDataSent += size
    }

    @Synchronized
    fun receivedData(size: Int) {
        totalDataReceived += size
    }
}
