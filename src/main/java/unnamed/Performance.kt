package unnamed

import android.content.Context
import com.baselib.log.Logger
import kotlin.math.sqrt

fun interface PerformanceCallback {
    fun onScore(score: Int)
}

/**
 * Times a short, fixed computation and reports a score from 0 (1 s or slower) to 100 (instant).
 * With [verbose] the time is logged.
 */
class PerformanceTest(private val verbose: Boolean) {
    fun run(context: Context, callback: PerformanceCallback) {
        val nanoStart = System.nanoTime()
        var sum = 0.0
        for (i in 1..WORK) sum += sqrt(i.toDouble())
        val elapsedMs = (System.nanoTime() - nanoStart) / 1_000_000
        if (verbose) Logger.d("PerformanceTest: ${elapsedMs} ms (sum $sum)")
        callback.onScore((100 - elapsedMs / 10).coerceIn(0, 100).toInt())
    }

    private companion object {
        const val WORK = 2_000_000
    }
}
