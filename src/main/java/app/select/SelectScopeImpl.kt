/*
 * Queues each clause as a lambda that registers it on one shared controller; runAll, called after
 * the builder, runs them in shuffled order and returns the controller's result.
 */
package app.select

import kotlin.coroutines.Continuation

/**
 * 收集各子句，注册前打乱顺序，使select不偏向先写的子句
 */
@PublishedApi
internal class SelectScopeImpl<R>(uCont: Continuation<R>) : SelectScope<R> {
  val controller = CoroutineController<R>(uCont)
  val blocks = ArrayList<() -> Unit>()

  @PublishedApi
  internal fun fail(e: Throwable) {
    controller.resumeWithException(e)
  }

  @PublishedApi
  internal fun runAll(): Any? {
    // If the controller has already completed, no clause is registered and only its result is
    // read.
    if (!controller.isCompleted) {
      try {
        blocks.shuffle()
        for (block in blocks) {
          block.invoke()
        }
      } catch (e: Throwable) {
        // A registration that throws ends the select with that exception and skips the remaining
        // lambdas.
        controller.resumeWithException(e)
      }
    }
    return controller.getResult()
  }

  override fun onTimeout(timeMillis: Long, block: suspend () -> R) {
    blocks += { controller.onTimeout(timeMillis, block) }
  }

  override fun <Q> selectClause(clause: SelectOnClause<Q>, block: suspend (Q) -> R) {
    blocks += { clause.register(controller, block) }
  }

  override fun scheduleInvoke(clause: SelectClause, block: suspend () -> R) {
    blocks += { clause.register(controller, block) }
  }

  override fun <P, Q> selectWithParam(clause: ParamSelectClause<P, Q>, param: P, block: suspend (Q) -> R) {
    blocks += { clause.register(controller, param, block) }
  }
}
