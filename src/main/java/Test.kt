/*
 * Benchmarks the crypto behind node IDs and message signing with parameterized JUnit tests,
 * appending each timing to a CSV file through write. The companion object builds one key pair and
 * a node, serializes a NodeLookupMessage from the node to itself, signs it and splits the signed
 * form into payload and signature bytes, then shuts the node down. sign times repeated signing of
 * the serialized message, validate times verification of the split-out signature, id times ID
 * generation, and pow times searches for IDs whose lowest-indexed bits are zero.
 */
import at.ixdavan.iaik.p2p.commons.CommonCrypto
import at.ixdavan.iaik.p2p.kademlia.JKademliaNode
import at.ixdavan.iaik.p2p.kademlia.KademliaNode
import at.ixdavan.iaik.p2p.kademlia.message.NodeLookupMessage
import at.ixdavan.iaik.p2p.kademlia.net.EcUdpConnector
import at.ixdavan.iaik.p2p.kademlia.node.KeyBasedID

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.security.Signature

import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource

class Test {

    companion object {
        val kp1 = CommonCrypto.genKP()

        var msgBytes = ByteArray(0)
        var sigBytes = ByteArray(0)
        var payLoad = ByteArray(0)

        init {
            // Runs after kp1 is generated, so it affects only the randomness used by later code.
            System.setProperty("java.security.egd", "file:/dev/urandom")
        }

        /**
         * One Signature instance is shared by sign and validate; each iteration reinitializes it
         * before use.
         */
        val signature: Signature = Signature.getInstance("SHA3-256withECDSA");

        /**
         * The node exists only to supply a real sender, receiver and ID for the message and is
         * shut down at the end of the second init block.
         */
        val node: KademliaNode = JKademliaNode("Joshua", KeyBasedID(kp1.public),
                EcUdpConnector(kp1.private, port = 7571))

        val msg = NodeLookupMessage((node as JKademliaNode).node, node.node, node.node.nodeId, 1337)

        init {
            ByteArrayOutputStream().use { out ->
                DataOutputStream(out).use { out ->
                    msg.toStream(out)
                }

                // Read after the DataOutputStream is closed, so all written bytes are flushed into
                // out.
                msgBytes = out.toByteArray()

                val signedMsg = CommonCrypto.sign(kp1.private, msgBytes)
                println("MSG LEN: ${signedMsg.size}")

                // signed message layout: data length, data, signature length, signature
                val b = ByteArrayInputStream(signedMsg)
                val dIn = DataInputStream(b)
                val dataLen = dIn.readInt()

                // validate checks sigBytes against payLoad, the data exactly as embedded in the
                // signed message, while sign works on msgBytes.
                payLoad = ByteArray(dataLen)
                dIn.readFully(payLoad)

                val sigLen = dIn.readInt()
                sigBytes = ByteArray(sigLen)
                dIn.readFully(sigBytes)

                node.shutdown(false)
            }
        }

    }

    @ParameterizedTest
    @ValueSource(ints = [1000, 5000, 10000, 20000, 50000, 100000, 200000, 500000, 1_000_000])
    fun id(limit: Int) {
        // Each iteration performs the steps that produce one ID: new key pair, public-key
        // encoding, SHA3 hash.
        val before = System.currentTimeMillis()
        for (i in 1..limit) {
            val pub = CommonCrypto.genKP().public
            val encoded = CommonCrypto.encode(pub)
            CommonCrypto.sha3(encoded)
        }

        val diff = System.currentTimeMillis() - before
        write("IDGEN", limit, diff)
        println("Generating $limit IDs took ${diff}ms")
    }

    @ParameterizedTest
    @ValueSource(ints = [1,2,3,4,5,6,7,8])
    fun pow(limit: Int) {
        // Results are averaged over 100 searches; with uniformly distributed hashes the expected
        // tries per search double with each extra zero bit, e.g. about 256 for limit 8.
        val iterations = 100
        var diff = 0L
        var generatedIDs = 0L
        var id: ByteArray? = null

        for (i in 0 until iterations) {
            val before = System.currentTimeMillis()
            var success = false
            // generate IDs until the first `limit` bits are all zero
            while (!success) {
                generatedIDs++
                success = true
                val pub = CommonCrypto.genKP().public
                val encoded = CommonCrypto.encode(pub)
                id = CommonCrypto.sha3(encoded)

                // Any set bit among indices 0 until limit rejects the ID; this i shadows the outer
                // loop counter.
                for (i in 0 until limit) {
                    if (id.isBitSet(i)) {
                        success = false
                        break
                    }
                }

            }
            diff += (System.currentTimeMillis() - before)
        }



        // Integer division gives the mean milliseconds per search; the printed ID is only the last
        // one found.
        write("POW",limit, diff/iterations)
        println("Generating ID with $limit leading zeros took ${diff/iterations}ms and ${(generatedIDs.toDouble() / iterations).toInt()}: ${id?.toBitString()}")
    }

    @ParameterizedTest
    @ValueSource(ints = [1000, 5000, 10000, 20000, 50000, 100000, 200000, 500000, 1_000_000])
    fun sign(limit: Int) {
        val before = System.currentTimeMillis()
        for (i in 1..limit) {
            // Re-initializing every round puts key setup into each timed signature, not just
            // hashing and signing.
            signature.initSign(kp1.private)
            signature.update(msgBytes);
            signature.sign();
        }
        val diff = (System.currentTimeMillis() - before)
        write("SIGN ", limit, diff)
        println("Signing $limit messages took ${diff}ms")
    }

    @ParameterizedTest
    @ValueSource(ints = [1000, 5000, 10000, 20000, 50000, 100000, 200000, 500000, 1_000_000])
    fun validate(limit: Int) {
        val before = System.currentTimeMillis()
        for (i in 1..limit) {
            signature.initVerify(kp1.public)
            signature.update(payLoad)
            // The verification result is discarded; only elapsed time is measured.
            signature.verify(sigBytes);
        }
        val diff = (System.currentTimeMillis() - before)
        write("VERFY", limit, diff)
        println("Verifying $limit messages took ${diff}ms")
    }

}
