/*
 * Unchecked exception type, so throwing it needs no throws clause on callers.
 */
package at.ixdavan.iaik.p2p.kademlia.exceptions;

public class UnknownMessageException extends RuntimeException {
    public UnknownMessageException() {
        super();
    }

    public UnknownMessageException(String msg){
        super(msg);
    }
}
