package activity.result

import android.content.Context
import android.content.Intent

/**
 * A contract for taking an [I] input type to create an [Intent] to start an activity
 * and parsing the [O] result into another type.
 *
 * @param I type of the input required to create an intent
 * @param O type of the result that will come back from the corresponding Activity
 */
abstract class ActivityResultContract<I, O> {
    /**
     * Create an intent for the given input.
     */
    abstract fun createIntent(
        context: Context,
        input: I
    ): Intent

    /**
     * An optional type that should be used to signal for your contract
     * that the result can be determined without launching another activity.
     */
    class Result<T>(val value: T)

    /**
     * If there is information that can be determined without needing
     * to start another activity to get the result, you may return
     * a [Result] from this method that encapsulates the result.
     */
    open fun synchronousResult(
        context: Context,
        input: I
    ): Result<O>? = null

    /**
     * Convert the result code and intent to [O].
     */
    abstract fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): O
}
