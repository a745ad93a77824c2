/*
 * Message with type code 5 carrying one identifier to look up. It writes the common Message header
 * and then the identifier, and its stream constructor reads them back in that same order.
 */
package at.ixdavan.iaik.p2p.kademlia.message;

import at.ixdavan.iaik.p2p.kademlia.node.Identifier;
import at.ixdavan.iaik.p2p.kademlia.node.Node;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NodeLookupMessage extends Message {

    private final Identifier lookupId;
    public static final byte CODE = 5;

    public NodeLookupMessage(Node origin, Node target, Identifier lookup, int commID) {
        super(origin, target, CODE, commID);
        this.lookupId = lookup;
    }

    NodeLookupMessage(final DataInputStream in) throws IOException {
        super(CODE, in);
        // Must run after the header is read, because toStream writes the identifier last.
        lookupId = Identifier.fromStr(in);
    }

    public void toStream(DataOutputStream out) throws IOException {
        super.toStream(out);
        lookupId.toStream(out);
    }

    public Identifier getLookupId() {
        return lookupId;
    }

    public String toString() {
        return super.toString() + ", NodeLookupMessage ] lookup=" + lookupId;
    }
}
