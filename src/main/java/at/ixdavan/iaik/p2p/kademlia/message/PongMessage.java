/*
 * Message with type code 2 and no payload beyond the common header. One constructor builds a new
 * pong and the other parses one.
 */
package at.ixdavan.iaik.p2p.kademlia.message;

import at.ixdavan.iaik.p2p.kademlia.node.Node;

import java.io.DataInputStream;
import java.io.IOException;

public class PongMessage extends Message {
    public static final byte CODE = 2;

    public PongMessage(Node origin, Node target, int commID) {
        super(origin, target, CODE, commID);
    }

    public PongMessage(final DataInputStream in) throws IOException {
        super(CODE, in);
    }
}
