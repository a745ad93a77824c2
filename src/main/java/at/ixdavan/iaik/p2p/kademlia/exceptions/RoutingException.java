package at.ixdavan.iaik.p2p.kademlia.exceptions;

import java.io.IOException;

/**
 * Exception type for Routing exceptions in Kademlia.
 */
public class RoutingException extends IOException {
    /**
     * Extends IOException so it fits methods already declared to throw IOException.
     */
    public RoutingException() {
		super();
	}

	public RoutingException(String msg) {
        super(msg);
    }
}
