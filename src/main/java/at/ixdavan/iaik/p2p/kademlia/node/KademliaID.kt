/*
 * A fixed-length id that compares, hashes and measures XOR distance by its raw bytes, and can make
 * a second id a chosen distance away from itself.
 */
package at.ixdavan.iaik.p2p.kademlia.node

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.Arrays

/**
 * A plain identifier of ID_LENGTH bits, taken as it is given.
 */
class KademliaID(bytes: ByteArray) : Identifier(bytes) {

    override val type: Identifier.Type
        get() = Identifier.Type.KAD

    override val numBits: Int
        get() = ID_LENGTH

    override fun validate(bytes: ByteArray) {
        if (bytes.size != ID_LENGTH / 8)
            throw IllegalArgumentException("Specified Data need to be " + ID_LENGTH / 8 + " bytes long. Data Given: " + bytes.size)
    }

    /**
     * Only another KademliaID can be equal, even when a different Identifier type holds the same
     * bytes.
     */
    override fun equals(other: Any?): Boolean = other is KademliaID && Arrays.equals(keyBytes, other.keyBytes)

    override fun hashCode(): Int = Arrays.hashCode(keyBytes)

    override fun xor(nid: Identifier): KademliaID = KademliaID(Identifier.xor(keyBytes, nid.keyBytes))

    /**
     * Flips the bit that makes the XOR of the two ids `distance` bits long; distance 0 gives this id.
     */
    override fun generateNodeIdByDistance(distance: Int): KademliaID {
        val result = ByteArray(ID_LENGTH / 8)
        if (distance > 0) {
            val bit = distance - 1
            // Bit distance - 1 is counted from the lowest bit of the last byte. Distance 9 gives
            // bit 8, so byte 18 gets 1; distance 160 gives bit 159, so byte 0 gets 0x80. Distances
            // above ID_LENGTH make the index negative.
            result[result.size - 1 - bit / 8] = (1 shl (bit % 8)).toByte()
        }
        return xor(KademliaID(result))
    }

    override fun getDistance(to: Identifier): Int = ID_LENGTH - xor(to).firstSetBitIndex()

    /**
     * Writes the type byte, then the id bytes.
     */
    @Throws(IOException::class)
    override fun toStream(out: DataOutputStream) {
        out.writeByte(type.id.toInt())
        out.write(keyBytes)
    }

    companion object {

        const val ID_LENGTH = 160

        /**
         * Reads the id bytes; the caller has already consumed the type byte.
         */
        @Throws(IOException::class)
        fun fromStr(input: DataInputStream): KademliaID {
            val bytes = ByteArray(ID_LENGTH / 8)
            input.readFully(bytes)
            return KademliaID(bytes)
        }
    }
}
