/*
 * Handles an incoming reply by inserting its origin SimpleMessage into the local node's routing
 * table, then each listed message. Timeouts are ignored.
 */
package at.ixdavan.iaik.p2p.kademlia.message;

import at.ixdavan.iaik.p2p.kademlia.KadConfiguration;
import at.ixdavan.iaik.p2p.kademlia.KadServer;
import at.ixdavan.iaik.p2p.kademlia.KademliaNode;

import java.io.IOException;
import java.util.List;

public class NodeReplyReceiver implements Receiver {

    private final KadServer server;
    private final KademliaNode localNode;
    private final KadConfiguration config;

    public NodeReplyReceiver(final KadServer server, final KademliaNode local, KadConfiguration config) {
        this.server = server;
        localNode = local;
        this.config = config;
    }

    @Override
    public void receive(final Message incoming, final int ignored) throws IOException {
        // The cast throws ClassCastException if this receiver is handed any other message type.
        NodeReplyMessage msg = (NodeReplyMessage) incoming;

        // Inserting the origin message first records the replying node itself before the nodes it
        // reported.
        localNode.getRoutingTable().insert(msg.getOriginMessage());

        List<Message> nodes = msg.getNodes();
        for (Message n : nodes) {
            localNode.getRoutingTable().insert(n);
        }
    }

    @Override
    public void timeout(int ignored) throws IOException {
    }
}
