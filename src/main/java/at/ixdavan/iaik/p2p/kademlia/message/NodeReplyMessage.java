/*
 * Reply message with type code 6 carrying a list of messages alongside an origin SimpleMessage.
 * Serialization writes the header, then the origin message, then a count, then each listed
 * message. The stream constructor reads them back in that order and hands each nested item to
 * MessageFactory.
 */
package at.ixdavan.iaik.p2p.kademlia.message;

import at.ixdavan.iaik.p2p.kademlia.node.Node;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NodeReplyMessage extends Message {

    public static final byte CODE = 6;
    private final List<Message> nodes;      // Nodes closer to the lookup id.
    private final SimpleMessage originMessage;

    public NodeReplyMessage(Node origin, Node target, int comID, List<Message> nodes) {
        super(origin, target, CODE, comID);
        this.nodes = nodes;
        // The origin message targets the origin node itself, with comm ID 0 and empty content, so
        // a receiver can add the sender to its routing table.
        originMessage = new SimpleMessage(origin, origin, 0, "");
    }

    NodeReplyMessage(final DataInputStream in) throws IOException {
        super(CODE, in);
        try {
            originMessage = (SimpleMessage) MessageFactory.createMessage(in);
        } catch (Exception e) {
            // Any parse failure becomes this IOException, including a nested message that is not a
            // SimpleMessage.
            throw new IOException("Protocol Violation!");
        }
        int len = in.readInt();
        // These bounds match the 255 limit that toStream enforces. A negative or larger count is
        // rejected before the list is allocated.
        if (len < 0 || len > 255)
            throw new IOException("Protocol Violation!");
        nodes = new ArrayList<>(len);

        for (int i = 0; i < len; i++) {
            nodes.add(MessageFactory.createMessage(in));
        }
    }

    public void toStream(DataOutputStream out) throws IOException {
        super.toStream(out);
        int len = nodes.size();
        if (len > 255)
            throw new IndexOutOfBoundsException("Too many nodes in list to send in NodeReplyMessage. Size: " + len);
        originMessage.toStream(out);
        out.writeInt(len);
        for (Message n : nodes) {
            n.toStream(out);
        }
    }


    public Node getOrigin() {
        return origin;
    }

    public SimpleMessage getOriginMessage() {
        return originMessage;
    }

    public byte code() {
        return CODE;
    }

    public List<Message> getNodes() {
        return nodes;
    }

    public String toString() {
        return super.toString() + ", NodeReplyMessage] originMessage: " + originMessage + ", " + Arrays.toString(nodes.toArray());
    }
}
