/*
 * Turns one serialized message back into an object: the first byte chooses the class, and that
 * class's stream constructor reads the rest.
 */
package at.ixdavan.iaik.p2p.kademlia.message;

import at.ixdavan.iaik.p2p.kademlia.exceptions.UnknownMessageException;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a message written by {@link Message#toStream}: the code byte picks the message type.
 */
public class MessageFactory {

    public static Message createMessage(DataInputStream in) throws IOException {
        byte code = in.readByte();
        switch (code) {
            case PingMessage.CODE:
                return new PingMessage(in);
            case PongMessage.CODE:
                return new PongMessage(in);
            case SimpleMessage.CODE:
                return new SimpleMessage(in);
            case NodeLookupMessage.CODE:
                return new NodeLookupMessage(in);
            case NodeReplyMessage.CODE:
                return new NodeReplyMessage(in);
            default:
                // A code outside the five listed throws, so callers never get null from here.
                throw new UnknownMessageException("No message type found for code: " + code);
        }
    }
}
