/*
 * Wraps a Runnable with a time and a count so it can live in a kotlinx.coroutines ThreadSafeHeap,
 * which keeps its heap and index fields on the node; tasks order by time, then by count.
 */
package app.coroutines2

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.ThreadSafeHeap
import kotlinx.coroutines.internal.ThreadSafeHeapNode

@OptIn(InternalCoroutinesApi::class)
class TimedTask(private val task: Runnable, private val count: Long = 0, @JvmField val time: Long = 0) : Comparable<TimedTask>, Runnable, ThreadSafeHeapNode {

    override fun compareTo(other: TimedTask): Int {
        // if two tasks are equal by time, prioritize them by `count`
        val t = this.time
        val o = other.time
        // Equal times fall back to the counts: two tasks at time 5 with counts 1 and 2 give -1 for
        // the count-1 task. Differing times compare the times alone.
        val x = if (t == o) this.count else t
        val y = if (t == o) other.count else o
        if (x < y) return -1
        if (x > y) return 1
        return 0
    }

    override var heap: ThreadSafeHeap<*>? = null
    override var index: Int = 0

    override fun run() {
        return task.run()
    }

    override fun toString(): String {
        return "TimedRunnable(time=$time, run=$task)"
    }
}
