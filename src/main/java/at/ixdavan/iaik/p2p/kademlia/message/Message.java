package at.ixdavan.iaik.p2p.kademlia.message;

import at.ixdavan.iaik.p2p.kademlia.node.Node;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Wire layout: code byte, commID int, timestamp long, origin node, target node; subclasses append
 * their fields after.
 */
public abstract class Message implements OutStreamable {
    protected final Node origin;        // Used for adjusting the routing table of the target.
    protected final Node target;        // Target node.
    protected final byte code;             // Message type code.

    protected final int commID;         // Communication ID
    protected final long timestamp;

    /**
     * Create a message to be sent to the given node.
     *
     * @param target the node to which the message should be sent
     */
    public Message(Node origin, Node target, byte code, int comID) {
        // Timestamp is the sender's clock in milliseconds since the epoch, taken at construction.
        this(code, comID, Calendar.getInstance().getTimeInMillis(), origin, target);
    }

    /**
     * Constructor to be used internally only.
     */
    private Message(byte code, int comID, long timestamp, Node origin, Node target) {
        this.code = code;
        this.origin = origin;
        this.target = target;
        commID = comID;
        this.timestamp = timestamp;
    }

    /**
     * Load message from stream.
     *
     * @param type byte type of the message prefix
     */
    protected Message(byte type, DataInputStream in) throws IOException {
        // The code byte is not read here; the caller has already consumed it and passes it in as
        // type. Java evaluates arguments left to right, so the reads follow the wire order commID,
        // timestamp, origin, target.
        this(type, in.readInt(), in.readLong(), new Node(in), new Node(in));
    }

    /**
     * Formats the message into a byte buffer that can be parsed again via the
     * {@link MessageFactory#createMessage(DataInputStream)} method.
     *
     * @param out stream to write the serialized message to
     * @throws IOException on stream errors
     */
    public void toStream(DataOutputStream out) throws IOException {
        // Must stay in the same order the stream constructor reads.
        out.writeByte(code);
        out.writeInt(commID);
        out.writeLong(timestamp);
        origin.toStream(out);
        target.toStream(out);
    }

    public Node getTarget() {
        return target;
    }

    public Node getOrigin() {
        return origin;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCommID() {
        return commID;
    }

    public byte code() {
        return this.code;
    }

    public String toString() {
        // Pads commID to 13 characters; the bracket is left open for subclasses to append their
        // name and close it.
        return "[" + this.code() + ", " + String.format("%13d", this.getCommID()) + ", origin=" + origin;
    }
} // class Message
