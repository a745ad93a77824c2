/*
 * Receiver that prints each incoming message, or a notice on timeout, to standard error and does
 * nothing else.
 */
package at.ixdavan.iaik.p2p.kademlia.message;

import java.io.IOException;

public class SimpleReceiver implements Receiver {

    public SimpleReceiver() {
    }

    @Override
    public void receive(final Message incoming, final int conversationId) {
        System.err.println("Received message: " + incoming);
    }

    @Override
    public void timeout(final int conversationId) throws IOException {
        System.err.println("SimpleReceiver message timeout.");
    }
}
