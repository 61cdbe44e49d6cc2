/*
 * Checks JVM-only helpers with plain JUnit and no Android runtime. Each test builds its own inputs
 * and compares the results with hand-worked values or with the Kotlin standard library. The
 * progression helpers are checked against kotlin.ranges on the same bounds. The default viewing
 * conditions are recomputed here from the CAM16 formulas. The supplier and provider tests count
 * calls through counters captured in lambdas, to show how often each supplier runs and when a
 * failure allows a retry.
 */
package com.lanvaria.csmobile826298

import app.concurrent.*
import java.util.concurrent.Executor
import app.inject.*
import app.network.*
import app.provider.*
import app.range.IntProgression
import app.range.IntProgressionIterator
import app.range.IntRange
import app.scheduler.*
import app.sequence.GeneratorSequence
import app.service.*
import app.supplier.Supplier
import app.tasks.ViewingConditions
import app.text.*
import org.junit.Assert.*
import org.junit.Test
import kotlin.math.*

/** The pure-JVM library pieces of shared/GAPS.md §4. */
class LibraryPiecesTest {

    @Test
    fun stringUtilsReplaceAndIsBlank() {
        // Every occurrence is replaced, not only the first.
        assertEquals("a-b-c", StringUtils.replace("a.b.c", ".", "-"))
        assertEquals("one\ntwo\n", StringUtils.replace("one<br>two<br>", "<br>", "\n"))
        // an empty oldValue matches between every two chars and at both ends
        assertEquals("-a-b-", StringUtils.replace("ab", "", "-"))
        // The empty string counts as blank, and so do tab, newline and the no-break space U+00A0.
        assertTrue(StringUtils.isBlank("") && StringUtils.isBlank(" \t\n\u00A0") && !StringUtils.isBlank("  a "))
    }

    @Test
    fun findAnyOfGivesTheEarliestMatch() {
        // The result is the match index paired with the length of the matched string, or null when
        // nothing matches.
        fun find(strings: List<String>, text: CharSequence, start: Int, ignoreCase: Boolean = false) =
            FindAnyOfLambda(strings, ignoreCase).invoke(text, start)
        // Both strings match at index 1, and the one listed first wins, so the length is 2.
        assertEquals(Pair(1, 2), find(listOf("bc", "b"), "abc", 0))
        // an earlier position wins over list order
        assertEquals(Pair(0, 2), find(listOf("c", "ab"), "abc", 0))
        // The search starts at index 3, so it finds the second "c", at index 5.
        assertEquals(Pair(5, 1), find(listOf("c"), "abcabc", 3))
        // The text can be any CharSequence. With ignoreCase set, "Ab" matches "aB" at index 3.
        assertEquals(Pair(3, 2), find(listOf("zz", "Ab"), StringBuilder("xyzaBc"), 0, ignoreCase = true))
        // the scan includes the end itself, so an empty string matches there; past it nothing does
        assertEquals(Pair(3, 0), find(listOf("q", ""), "abc", 3))
        // A start beyond the text's length gives null.
        assertNull(find(listOf("a", "b"), "ab", 5))
    }

    @Test
    fun progressionIteratorAndRange() {
        // Covers a rising, a falling, a sign-crossing and a one-element progression. Their last
        // values are 9, 2, 8 and 5; for example, 1 to 10 in steps of 4 ends at 9.
        for ((first, end, step) in listOf(Triple(1, 10, 4), Triple(10, 0, -4), Triple(-7, 8, 5), Triple(5, 5, 2))) {
            val p = IntProgression(first, end, step)
            val kotlinP = kotlin.ranges.IntProgression.fromClosedRange(first, end, step)
            assertEquals(kotlinP.last, p.last)
            val it = IntProgressionIterator(p.first, p.last, p.step)
            val values = mutableListOf<Int>()
            while (it.hasNext()) values += it.nextInt()
            assertEquals(kotlinP.toList(), values)
            // An exhausted iterator throws on nextInt.
            assertThrows(NoSuchElementException::class.java) { it.nextInt() }
        }
        // With a positive step and first above last, the iterator is empty from the start.
        assertFalse(IntProgressionIterator(5, 1, 1).hasNext())
        // The same bounds with step -1 are not empty.
        assertTrue(IntProgression(5, 1, 1).isEmpty && !IntProgression(5, 1, -1).isEmpty)

        // The hash is 31 * first + last, so 31 * 2 + 5 = 67.
        assertEquals(listOf("2..5", 67), IntRange(2, 5).run { listOf(toString(), hashCode()) })
        assertTrue(IntRange(2, 5) == IntRange(2, 5) && IntRange(2, 5) != IntRange(2, 6))
        // Every empty range equals every other empty range and hashes to -1.
        assertTrue(IntRange.empty.isEmpty && IntRange.empty == IntRange(5, 3) && IntRange(5, 3).hashCode() == -1)
    }

    @Test
    fun generatorSequenceYieldsUntilNull() {
        var starts = 0
        // starts counts how often the seed runs. The next function returns null after 4, which
        // ends the sequence.
        val seq = GeneratorSequence({ starts++; 1 }, { if (it < 4) it + 1 else null })
        // Each toList starts a new iteration that runs the seed again, so two passes give starts =
        // 2.
        assertEquals(List(2) { listOf(1, 2, 3, 4) }, List(2) { seq.toList() })
        assertEquals(2, starts)
        val it = seq.iterator()
        // Repeated hasNext calls do not advance the iterator.
        assertTrue(it.hasNext() && it.hasNext())
        assertEquals(listOf(1, 2), listOf(it.next(), it.next()))
        // A null seed makes the sequence empty, and next then throws.
        val empty = GeneratorSequence<Int>({ null }, { it }).iterator()
        assertFalse(empty.hasNext())
        assertThrows(NoSuchElementException::class.java) { empty.next() }
    }

    @Test
    fun defaultViewingConditionsFollowCam16() {
        // sRGB D65 white, XYZ to CAM16 RGB, an L* 50 background, average surround (F 1, c 0.69, Nc 1)
        val white = doubleArrayOf(95.047, 100.0, 108.883)
        val m = listOf(listOf(0.401288, 0.650173, -0.051461), listOf(-0.250268, 1.204414, 0.045854), listOf(-0.002079, 0.048952, 0.953127))
        // Relative luminance for L* 50: 100 * (66 / 116)^3, about 18.42.
        val yb = 100.0 * ((50.0 + 16.0) / 116.0).pow(3)
        // Adapting luminance from that background: 200 / π * 0.1842, about 11.73.
        val la = 200.0 / PI * yb / 100.0
        val rgbW = m.map { it[0] * white[0] + it[1] * white[1] + it[2] * white[2] }
        // Degree of adaptation, clamped to the range 0 to 1.
        val d = (1.0 - exp((-la - 42.0) / 92.0) / 3.6).coerceIn(0.0, 1.0)
        val rgbD = rgbW.map { d * 100.0 / it + 1.0 - d }
        val k4 = (1.0 / (5.0 * la + 1.0)).pow(4)
        // Luminance-level adaptation factor FL, built from k^4 with k = 1 / (5 * la + 1).
        val fl = k4 * la + 0.1 * (1.0 - k4).pow(2) * cbrt(5.0 * la)
        val n = yb / white[1]
        // n is the background's luminance relative to white, and nbb is 0.725 / n^0.2.
        val nbb = 0.725 / n.pow(0.2)
        // The post-adaptation response of each channel for the white point.
        val rgbA = (0..2).map { (fl * rgbD[it] * rgbW[it] / 100.0).pow(0.42).let { x -> 400.0 * x / (x + 27.13) } }
        // The achromatic response of white, which becomes aw.
        val aw = (2.0 * rgbA[0] + rgbA[1] + 0.05 * rgbA[2]) * nbb

        val vc = ViewingConditions.DEFAULT
        // nbb appears twice because ncb is expected to equal nbb. zFactor is expected to be 1.48 +
        // √n.
        val expected = listOf(n, aw, nbb, nbb, 0.69, 1.0, fl, fl.pow(0.25), 1.48 + sqrt(n)) + rgbD
        val actual = listOf(vc.n, vc.aw, vc.nbb, vc.ncb, vc.c, vc.nc, vc.fl, vc.fLRoot, vc.zFactor) + vc.rgbD.toList()
        // The tolerance is relative (1e-4 times the value's size) and becomes an absolute 1e-4 for
        // values under 1.
        for (i in expected.indices) assertEquals("value $i", expected[i], actual[i].toDouble(), 1e-4 * max(1.0, abs(expected[i])))
    }

    @Test
    fun lazySetRunsEachSupplierOnce() {
        var calls = 0
        // Two suppliers give "a"; the duplicate merges in the set, but each supplier still runs.
        val set = LazySet(listOf(InstanceProvider { calls++; "a" }, InstanceProvider { calls++; "a" }, InstanceProvider { calls++; "b" }))
        assertEquals(setOf("a", "b"), set.get())
        // A second get runs nothing new: calls stays at 3.
        assertEquals(setOf("a", "b"), set.get())
        assertEquals(3, calls)
        @Suppress("UNCHECKED_CAST")
        assertThrows(UnsupportedOperationException::class.java) { (set.get() as MutableSet<String>).add("c") }
        // A supplier returning null makes get throw NullPointerException.
        assertThrows(NullPointerException::class.java) { LazySet(listOf(InstanceProvider<String> { null })).get() }
        // a supplier that fails leaves nothing behind: the next get() runs it again
        var failures = 1
        // failures starts at 1, so the first run throws and leaves it at 0, and the next run
        // returns "a".
        val retried = LazySet(listOf(InstanceProvider { if (failures-- > 0) throw IllegalStateException("not yet"); "a" }))
        assertThrows(IllegalStateException::class.java) { retried.get() }
        assertEquals(setOf("a"), retried.get())
    }

    @Test
    fun swappableSupplierSwaps() {
        val supplier = SwappableSupplier<String>()
        // With no supplier set, get returns null.
        assertNull(supplier.get())
        supplier.supplier = InstanceProvider { "real" }
        assertEquals("real", supplier.get())
    }

    @Test
    fun dependencyProviderBuildsBundleOrHolder() {
        val executor = Executor { it.run() }
        val network = object : Network {}
        val preferences = object : Preferences {}
        // The last argument 0 selects a ServiceBundle; 1, below, selects a ServiceHolder.
        val bundles = DependencyProvider(Provider { executor }, Supplier { network }, Supplier { preferences }, 0)
        val bundle = bundles.get() as ServiceBundle
        assertEquals(listOf(executor, network, preferences), listOf(bundle.executor, bundle.network, bundle.preferences))
        // Each get builds a new bundle.
        assertNotSame(bundle, bundles.get())

        val environment = object : Environment {}
        val registry = object : Registry {}
        // Fails the test if it is invoked, which shows that the holder stores this supplier
        // without reading it.
        val fifth = Supplier { fail("read by the provider") }
        val holder = DependencyProvider(Provider { environment }, Supplier { registry }, fifth, 1).get() as ServiceHolder
        assertEquals(listOf(environment, registry, fifth), listOf(holder.environment, holder.registry, holder.supplier))
    }

    @Test
    fun taskDispatcherQueueAndUseCount() {
        var shutdowns = 0
        val dispatcher = object : TaskDispatcher() { override fun shutdown() { shutdowns++ } }
        val ran = mutableListOf<Int>()
        fun task(n: Int) = object : ScheduledTask { override fun run() { ran += n } }
        // With an empty queue, runNextTask returns false.
        assertFalse(dispatcher.runNextTask())
        dispatcher.enqueue(task(1)); dispatcher.enqueue(task(2)); dispatcher.enqueue(task(3))
        // Runs the queued tasks in the order they were added, until the queue is empty.
        while (dispatcher.runNextTask()) Unit
        assertEquals(listOf(1, 2, 3), ran)

        // each use counts 2^32; shutdown waits for the last use and a request
        dispatcher.useCount = 1L shl 32
        // One use and no shutdown request: the count drops to 0 and shutdown is not called.
        dispatcher.decrementUseCount()
        dispatcher.useCount = 2L shl 32
        dispatcher.shutdownRequested = true
        // Two uses with a request pending: one use remains, so shutdown still waits.
        dispatcher.decrementUseCount()
        assertEquals(Pair(1L shl 32, 0), Pair(dispatcher.useCount, shutdowns))
        // The last use with the request pending calls shutdown once.
        dispatcher.decrementUseCount()
        assertEquals(1, shutdowns)
    }

    @Test
    fun messageExceptionCarriesItsMessage() {
        // The exception is thrown as a RuntimeException and keeps its message.
        val thrown = assertThrows(RuntimeException::class.java) { throw MessageException("no session") }
        assertTrue(thrown is MessageException && thrown.message == "no session")
    }
}
