/*
 * Message with type code 1 and no payload beyond the common header. One constructor builds a new
 * ping and the other parses one.
 */
package at.ixdavan.iaik.p2p.kademlia.message;

import at.ixdavan.iaik.p2p.kademlia.node.Node;

import java.io.DataInputStream;
import java.io.IOException;

public class PingMessage extends Message {
    public static final byte CODE = 1;

    public PingMessage(final Node origin, final Node target, final int commID) {
        super(origin, target, CODE, commID);
    }

    public PingMessage(final DataInputStream in) throws IOException {
        super(CODE, in);
    }
}
