/*
 * Runs two whole programs and checks their traces: the two-node run's captured output and error
 * streams, and the row the benchmark appends to VERFY.csv in the working directory.
 */
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.jupiter.api.Test as JupiterTest

class ProgramsTest {

    @JupiterTest
    fun `two-node run`() {
        val out = ByteArrayOutputStream()
        val err = ByteArrayOutputStream()
        // Both streams are restored in finally, so a failing run does not leave later tests
        // writing into these buffers.
        val (stdout, stderr) = System.out to System.err
        System.setOut(PrintStream(out, true))
        System.setErr(PrintStream(err, true))
        try {
            SystemTest.test()
        } finally {
            System.setOut(stdout)
            System.setErr(stderr)
        }
        // Counts lines in the form RoutingTable.toString writes, one per stored entry.
        assertEquals(2, out.toString().lines().count { it.startsWith("  distance") })
        assertTrue(err.toString().contains("content: \"Foooo\""))
    }

    @JupiterTest
    fun `benchmark appends its row`() {
        Test().validate(10)
        assertTrue(File("VERFY.csv").readLines().last().startsWith("VERFY;10;"))
    }
}
