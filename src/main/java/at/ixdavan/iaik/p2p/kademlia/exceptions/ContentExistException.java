/*
 * Checked exception type offering a no-argument and a message constructor.
 */
package at.ixdavan.iaik.p2p.kademlia.exceptions;

public class ContentExistException extends Exception {
    public ContentExistException() {
    }

    public ContentExistException(String msg) {
        super(msg);
    }
}
