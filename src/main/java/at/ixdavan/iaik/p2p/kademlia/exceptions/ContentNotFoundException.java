/*
 * Checked exception type; the message constructor passes its text on to Exception.
 */
package at.ixdavan.iaik.p2p.kademlia.exceptions;

public class ContentNotFoundException extends Exception {
    public ContentNotFoundException() {
    }

    public ContentNotFoundException(String msg) {
        super(msg);
    }
}
