/*
 * Handles a received ping by inserting the incoming message into the local node's routing table. A
 * timeout only prints a line to standard output.
 */
package at.ixdavan.iaik.p2p.kademlia.message;

import at.ixdavan.iaik.p2p.kademlia.KadConfiguration;
import at.ixdavan.iaik.p2p.kademlia.KadServer;
import at.ixdavan.iaik.p2p.kademlia.KademliaNode;

import java.io.IOException;

public class PingReceiver implements Receiver {

    private final KadServer server;
    private final KademliaNode localNode;
    private final KadConfiguration config;

    public PingReceiver(final KadServer server, final KademliaNode local, KadConfiguration config) {
        this.server = server;
        localNode = local;
        this.config = config;
    }

    @Override
    public void receive(final Message incoming, final int conversationId) {
        // No reply is sent from this method; the incoming message goes to the routing table
        // unchanged.
        localNode.getRoutingTable().insert(incoming);
    }

    @Override
    public void timeout(final int conversationId) throws IOException {
        System.out.println("SimpleReceiver message timeout.");
    }
}
