package at.ixdavan.iaik.p2p.kademlia.message;

import java.io.IOException;

/**
 * Callbacks per conversation: receive when a reply arrives, timeout when none does.
 */
public interface Receiver {

    /**
     * this method is called when a given incoming message is received by the KadServer
     *
     * @param incoming The incoming message from a peer node
     * @param conversationId The id for the connection
     */
    public void receive(final Message incoming, final int conversationId) throws IOException;

    /**
     * This method is called when the protocol detects a message timeout for a
     * given message.
     *
     * @param conversationId The conversation id for the timeout message
     */
    public void timeout(final int conversationId) throws IOException;
}
