/*
 * Times 100000 rounds of key-pair generation, public-key encoding and SHA3 hashing, and provides
 * helpers shared with the tests: a CSV row appender plus bit tests and bit-string renderings.
 */
import at.ixdavan.iaik.p2p.commons.CommonCrypto
import java.io.FileWriter
import kotlin.experimental.and

fun main(args: Array<String>) {
    val before = System.currentTimeMillis()
    val iterations = 100000

    for (i in 1..iterations) {
        val pub = CommonCrypto.genKP().public
        val encoded = CommonCrypto.encode(pub)
        CommonCrypto.sha3(encoded)
    }

    println("t1 ${System.currentTimeMillis()-before}")
}

fun write(op: String, num: Int, time: Long) {
    // Opened in append mode, so every call adds one semicolon-separated row; trimming lets a
    // padded label such as "SIGN " still name SIGN.csv.
    val writer = FileWriter("${op.trim()}.csv", true)
    writer.write("$op;$num;$time\n")
    writer.close()
}

private fun Byte.isBitSet(bit: Int): Boolean {
    return this and (1 shl bit).toByte() != 0.toByte()
}

fun ByteArray.isBitSet(bit: Int): Boolean {
    val index = bit / 8
    // Bit 0 is the lowest bit of the first byte, e.g. bit 10 reads bit 2 of byte 1.
    return this[index].isBitSet(bit % 8)
}

fun Byte.toBitString(): String {
    val sb = StringBuilder("00000000")
    for (bit in 0..7) {
        if ((toInt() shr bit) and 1 > 0) {
            sb.setCharAt(7 - bit, '1')
        }
    }
    return sb.toString()
}

fun ByteArray.toBitString(): String {
    val bld = StringBuilder()
    for (i in 0 until this.size) {
        bld.append(this[i].toBitString())
    }
    return bld.toString()
}
