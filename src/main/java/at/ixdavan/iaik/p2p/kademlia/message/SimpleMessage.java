/*
 * Message with type code 3 carrying a text string. It is serialized as the common header, then a
 * four-byte length, then the UTF-8 bytes of the text. The stream constructor reads the length and
 * then exactly that many bytes, and decodes them back into a string.
 */
package at.ixdavan.iaik.p2p.kademlia.message;

import at.ixdavan.iaik.p2p.kademlia.node.Node;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SimpleMessage extends Message {

    public static final byte CODE = 3;
    private final String content;

    /**
     * Creates a Message object containing the given message.
     */
    public SimpleMessage(Node origin, Node target, int commID, String message) {
        super(origin, target, CODE, commID);
        this.content = message;
    }

    SimpleMessage(DataInputStream in) throws IOException {
        super(CODE, in);
        // The length int is read right after the header and passed to readContent.
        this.content = new String(readContent(in, in.readInt()), StandardCharsets.UTF_8);
    }

    private static byte[] readContent(DataInputStream in, int len) throws IOException {
        if (len < 0)
            throw new IOException("Protocol Violation!");
        // Buffers start at no more than 8192 bytes, so a large claimed length is not allocated up
        // front. For example, len 20000 is read in chunks of 8192, 8192 and 3616.
        ByteArrayOutputStream buff = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] chunk = new byte[Math.min(len, 8192)];
        int remaining = len;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, n);
            buff.write(chunk, 0, n);
            remaining -= n;
        }
        return buff.toByteArray();
    }

    public void toStream(DataOutputStream out) throws IOException {
        super.toStream(out);
        try {
            //the content is sent as UTF-8, preceded by its length in bytes
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        return super.toString() + ", SimpleMessage] content: \"" + content + "\"";
    }
}
