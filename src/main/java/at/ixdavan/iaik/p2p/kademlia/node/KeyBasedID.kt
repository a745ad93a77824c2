/*
 * Builds a 256-bit node identifier from an elliptic-curve public key by hashing the encoded key
 * with CommonCrypto.sha3 and keeping the decoded key alongside it. IDs made by XOR or at a chosen
 * distance hold only raw bytes and no key. XOR is the basis for both measuring distance and
 * generating IDs, and toStream and fromStr share one byte format: a key flag, then either the
 * encoded key or the raw ID bytes.
 */
package at.ixdavan.iaik.p2p.kademlia.node

import at.ixdavan.iaik.p2p.commons.CommonCrypto
import at.ixdavan.iaik.p2p.commons.CryptoException
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.security.interfaces.ECPublicKey
import java.util.Arrays
import java.util.BitSet

class KeyBasedID : Identifier {
    /**
     * Null for IDs built from raw bytes, such as XOR results and keyless stream entries.
     */
    val key: ECPublicKey?

    override val type: Identifier.Type
        get() = Identifier.Type.EC

    override val numBits: Int
        get() = ID_LENGTH

    @Throws(CryptoException::class)
    constructor(data: ByteArray) : this(data, true, CommonCrypto.decode(data)) {
    }

    @Throws(CryptoException::class)
    constructor(key: ECPublicKey) : this(CommonCrypto.encode(key), true, key) {
    }

    /**
     * Used by fromStr: slot 0 already holds the final ID bytes, so no hashing is done; slot 1
     * holds the encoded key, which is decoded only when present.
     */
    @Throws(CryptoException::class)
    private constructor(reprAndKey: Array<ByteArray?>) : this(
        reprAndKey[0]!!,
        false,
        if (reprAndKey[1] == null) null else CommonCrypto.decode(reprAndKey[1]!!)
    ) {
    }

    /**
     * Every other constructor ends here; needHash decides whether data is hashed or used as the ID
     * bytes directly.
     */
    @Throws(CryptoException::class)
    private constructor(data: ByteArray, needHash: Boolean, key: ECPublicKey?) : super(idFromInput(data, needHash)) {
        this.key = key
    }

    override fun validate(bytes: ByteArray) {
        // ID bytes must be exactly 32 bytes (256/8).
        if (bytes.size != ID_LENGTH / 8)
            throw IllegalArgumentException(
                "Specified Data need to be "
                        + Integer.toString(ID_LENGTH / 8) + " characters long. " + "Data Given: '" + String(
                    bytes, Charsets.UTF_8
                ) + "'"
            )
    }

    override fun equals(other: Any?): Boolean {
        if (other is KeyBasedID) {
            // Equality and hashing compare keyBytes alone and ignore the key field.
            return Arrays.equals(keyBytes, other.keyBytes)
        }
        return false
    }

    override fun hashCode(): Int {
        var hash = 7
        hash = 83 * hash + Arrays.hashCode(keyBytes)
        return hash
    }

    override fun xor(nid: Identifier): KeyBasedID {
        try {
            return KeyBasedID(Identifier.xor(keyBytes, nid.keyBytes, 1), false, null)
        } catch (e: CryptoException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Generiert eine ID wenn die Bits die über die
     * `distance` festlegt wird dann auf 1 gesetzt
     *
     * @param distance Die Distanz
     * @return Die Node ID
     */
    override fun generateNodeIdByDistance(distance: Int): KeyBasedID {
        var tempDistance = distance
        // Example: distance 4 gives tempDistance 12, so 30 zero bytes, then byte 30 = 0x0F and
        // byte 31 = 0x7F; this mask is then XORed with this ID. Indexes stay within 0..31 only for
        // distance -7 to 255.
        tempDistance += 8

        val result = ByteArray(ID_LENGTH/8)

        val numByteZeroes = (ID_LENGTH - tempDistance) / 8
        val numBitZeroes = 8 - tempDistance % 8

        //cleaning of the previous ones
        for (i in 0 until numByteZeroes) {
            result[i] = 0.toByte()
        }

        val bs = BitSet(8)
        bs.set(0, 8)

        for (i in 0 until numBitZeroes) {
            bs.clear(i)
        }

        bs.flip(0, 8)
        // BitSet.toByteArray is little-endian, so bit i becomes value 2^i; bit 0 is always set
        // after the flip, so the array is never empty.
        result[numByteZeroes] = bs.toByteArray()[0]

        //abschliessender Befüllungsarbeit
        for (i in numByteZeroes + 1 until result.size) {
            result[i] = 0x7F.toByte()
        }
        try {
            return xor(KeyBasedID(result, false, null))
        } catch (e: CryptoException) {
            throw RuntimeException(e)
        }
    }

    override fun getDistance(to: Identifier): Int {
        // Distance is 256 minus the index that firstSetBitIndex reports for the XOR of both IDs.
        return ID_LENGTH - xor(to).firstSetBitIndex(1)
    }

    /**
     * Writes this Node ID to a DataOutputStream
     *
     * @param out the data output stream
     * @throws IOException , error during serialization
     */
    @Throws(IOException::class)
    override fun toStream(out: DataOutputStream) {
        // fromStr starts reading at the key flag, so the caller must consume this type byte first.
        out.writeByte(type.id.toInt())
        out.writeBoolean(key != null)
        try {
            if (key != null)
                out.write(CommonCrypto.encode(key))
            else
                out.write(keyBytes)
        } catch (e: Exception) {
            throw IOException(e)
        }

    }

    companion object {

        @Transient
        val ID_LENGTH = 256

        /**
         * Recovers a Node ID from a DataInputStream
         *
         * @param input the data input stream
         * @return A Node ID
         * @throws IOException , error during de-serialization
         */
        @Throws(IOException::class)
        fun fromStr(input: DataInputStream): KeyBasedID {
            val reprAndKey = arrayOfNulls<ByteArray>(2)
            val hasKey = input.readBoolean()

            try {
                if (hasKey) {
                    // A keyed entry is 33 bytes of encoded key, hashed to get the ID; a keyless
                    // entry is the 32 raw ID bytes.
                    val data = ByteArray(ID_LENGTH / 8 + 1)
                    input.readFully(data)
                    reprAndKey[1] = data
                    reprAndKey[0] = idFromInput(data, true)
                } else {
                    reprAndKey[0] = ByteArray(ID_LENGTH / 8)
                    input.readFully(reprAndKey[0])
                }
                return KeyBasedID(reprAndKey)
            } catch (e: Exception) {
                throw IOException(e)
            }

        }

        @Throws(CryptoException::class)
        private fun idFromInput(data: ByteArray, needHash: Boolean): ByteArray {
            return if (!needHash) data else CommonCrypto.sha3(data)
        }
    }
}
