/*
 * Interface for objects that serialize themselves to a DataOutputStream.
 */
package at.ixdavan.iaik.p2p.kademlia.message;

import java.io.DataOutputStream;
import java.io.IOException;

public interface OutStreamable {

    void toStream(DataOutputStream out) throws IOException;
}
