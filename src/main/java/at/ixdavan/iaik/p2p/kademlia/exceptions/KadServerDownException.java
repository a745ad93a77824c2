/*
 * A RoutingException subtype, so code catching RoutingException or IOException also catches it.
 */
package at.ixdavan.iaik.p2p.kademlia.exceptions;

public class KadServerDownException extends RoutingException {
    public KadServerDownException() {
    }

    public KadServerDownException(String msg) {
        super(msg);
    }
}
