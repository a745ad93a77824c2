/*
 * Defines the node identifier shared by the Kademlia and key-based variants. Subclasses supply
 * validation, distance and XOR, while the base class offers hex output, leading-zero counting and
 * a static XOR over raw bytes. Serialised identifiers start with a Type byte, which fromStr reads
 * to choose the subclass decoder; forData builds a subclass directly from bytes. The init block
 * passes keyBytes to the subclass validate hook during construction.
 */
package at.ixdavan.iaik.p2p.kademlia.node

import at.ixdavan.iaik.p2p.commons.CryptoException
import at.ixdavan.iaik.p2p.kademlia.message.OutStreamable

import java.io.DataInputStream
import java.io.IOException
import java.io.Serializable
import java.math.BigInteger

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

abstract class Identifier(val keyBytes: ByteArray) : OutStreamable, Serializable {

    init {
        validate(keyBytes)
    }

    abstract val type: Type
    abstract val numBits: Int

    abstract fun generateNodeIdByDistance(distance: Int): Identifier

    abstract fun getDistance(to: Identifier): Int

    protected abstract fun validate(bytes: ByteArray)

    protected abstract fun xor(nid: Identifier): Identifier

    fun getInt(): BigInteger = BigInteger(1, keyBytes)

    /**
     * Pads to two hex digits per byte, so a 2-byte key 0x0A 0x01 formats with %04X as 0A01,
     * keeping the leading zero.
     */
    fun hexRepresentation(): String = String.format("%0" + (keyBytes.size shl 1) + "X", BigInteger(1, keyBytes))

    override fun toString() = hexRepresentation()

    // offset is the number of leading whole bytes to skip
    fun firstSetBitIndex(offset: Int = 0): Int {
        // Counts leading zero bits, and each skipped byte adds 8. For keyBytes 0x00 0x10 with
        // offset 0, the zero byte adds 8 and bits 7 to 5 of 0x10 add 3, giving 11. If no set bit
        // is found, the result is keyBytes.size * 8.
        var off = offset
        var prefixLength = 0
        keyBytes.forEach {
            val keyByte = it.toInt()
            if (off > 0) {
                off--
                prefixLength += Byte.SIZE_BITS
                return@forEach
            }

            if (keyByte == 0)
                prefixLength += Byte.SIZE_BITS
            else {
                var count = 0
                for (i in Byte.SIZE_BITS - 1 downTo 0) {
                    // Only bits 7 to 0 are tested, so the sign extension that toInt applies to
                    // negative bytes does not change the count.
                    if (keyByte and (1 shl i) != 0)
                        break; else count++
                }
                prefixLength += count
                return prefixLength
            }
        }
        return prefixLength
    }

    enum class Type(val id: Byte) {
        KAD(0x01),
        EC(0x02);

        companion object {
            fun fromID(id: Byte): Type {
                values().forEach { if (id == it.id) return it }
                throw IllegalArgumentException("Unknown type: $id")
            }
        }
    }

    companion object {
        @JvmStatic
        fun forData(idType: Type, bytes: ByteArray): Identifier = when (idType) {
            Type.KAD -> KademliaID(bytes)
            Type.EC -> try {
                KeyBasedID(bytes)
            } catch (e: CryptoException) {
                throw RuntimeException("Something's rotten!")
            }
        }

        @Throws(IOException::class)
        @JvmStatic
        fun fromStr(input: DataInputStream): Identifier {
            val type = Type.fromID(input.readByte())
            return when (type) {
                Type.KAD -> KademliaID.fromStr(input)
                Type.EC -> try {
                    KeyBasedID.fromStr(input)
                } catch (e: CryptoException) {
                    throw IOException(e)
                }
            }
        }

        @JvmStatic
        @JvmOverloads
        protected fun xor(a: ByteArray, b: ByteArray, offset: Int = 0): ByteArray {
            if (a.size != b.size) throw IllegalArgumentException("array lengths are not equal")

            // Bytes before offset are left zero and only the rest are XORed, so with offset 1 the
            // inputs 0xFF 0x0F and 0x00 0x03 give 0x00 0x0C.
            return ByteArray(a.size).also {
                for (i in 0 until offset) it[i] = 0
                for (i in offset until it.size) it[i] = (a[i].toInt() xor b[i].toInt()).toByte()
            }
        }
    }
}
