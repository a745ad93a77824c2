/*
 * Serves lookups nobody waited for, since KadServer's receiverFor creates one per lookup message.
 * The reply reuses the incoming commID, which lets a receiver pending on the asking side, such as
 * bootstrap's, pick it up.
 */
package at.ixdavan.iaik.p2p.kademlia.message;

import at.ixdavan.iaik.p2p.kademlia.KadConfiguration;
import at.ixdavan.iaik.p2p.kademlia.KadServer;
import at.ixdavan.iaik.p2p.kademlia.KademliaNode;
import at.ixdavan.iaik.p2p.kademlia.RoutingTable;

import java.io.IOException;

/**
 * Records the asking node, then answers under the same commID with the k routing table entries
 * closest to the looked-up id.
 */
public class NodeLookupReceiver implements Receiver {

    private final KadServer server;
    private final KademliaNode localNode;
    private final KadConfiguration config;

    public NodeLookupReceiver(final KadServer server, final KademliaNode local, KadConfiguration config) {
        this.server = server;
        localNode = local;
        this.config = config;
    }

    @Override
    public void receive(final Message incoming, final int conversationId) throws IOException {
        NodeLookupMessage msg = (NodeLookupMessage) incoming;
        RoutingTable table = localNode.getRoutingTable();
        // Inserted before the query, so in a bootstrap, where the lookup id is the asker's own,
        // the asker can come back first in its own reply, at distance 0.
        table.insert(msg);
        // No receiver is given, so nothing waits for this reply.
        server.sendMessage(new NodeReplyMessage(table.getLocalNode(), msg.getOrigin(), conversationId,
                table.findClosest(msg.getLookupId(), config.getK())), null);
    }

    @Override
    public void timeout(final int conversationId) {
    }
}
