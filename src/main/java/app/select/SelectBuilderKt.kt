/*
 * Repeats select rounds, each on a fresh controller, until a winning clause yields false.
 */
package app.select

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * 循环的select：各子句的block返回true则继续下一轮，返回false则结束
 */
suspend inline fun repeatSelect(
  crossinline builder: SelectScope<Boolean>.() -> Unit
) {
  do {
    val isActive = suspendCoroutineUninterceptedOrReturn<Boolean> { uCont ->
      val controller = CoroutineController<Boolean>(uCont)
      try {
        controller.builder()
      } catch (e: Throwable) {
        controller.resumeWithException(e)
      }
      // suspendCoroutineUninterceptedOrReturn suspends if this is COROUTINE_SUSPENDED, else takes
      // it as this round's result.
      controller.getResult()
    }
  } while (isActive)
}
