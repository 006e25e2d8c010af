/*
 * Repeats a select until a clause yields false, building a new SelectBuilderImpl bound to the
 * caller's continuation on every pass; the public function only forwards to the inline loop.
 */
package kotlinx.coroutines.selects

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.ExperimentalCoroutinesApi

@ExperimentalCoroutinesApi
public suspend fun whileSelect(builder: SelectBuilder<Boolean>.() -> Unit) {
    whileSelectInline(builder)
}

@ExperimentalCoroutinesApi
private suspend inline fun whileSelectInline(crossinline builder: SelectBuilder<Boolean>.() -> Unit) {
    // Runs a fresh select on each pass until its result is false
    do {
        val result = suspendCoroutineUninterceptedOrReturn<Boolean> { uCont ->
            val select = SelectBuilderImpl(uCont)
            try {
                builder.invoke(select)
            } catch (e: Throwable) {
                // A throwing builder is handed to the select rather than escaping the lambda, so
                // getResult still decides the outcome of this pass.
                select.handleBuilderException(e)
            }
            select.getResult()
        }
    } while (result)
}
