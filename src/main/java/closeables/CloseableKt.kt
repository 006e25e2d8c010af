/*
 * Runs a block on an AutoCloseable and always closes it afterwards, so that an exception from the
 * block stays the one that is thrown. `use` records whether the block failed and hands that to
 * `closeFinally`, which decides whether a close failure is thrown or attached as suppressed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package closeables

import kotlin.internal.InlineOnly

/**
 * Closes this resource if it is not null. When [e] is given, an exception thrown by
 * [AutoCloseable.close] is added to [e] as suppressed instead of being thrown.
 */
@SinceKotlin("1.2")
@PublishedApi
internal fun AutoCloseable?.closeFinally(e: Throwable?) = when {
    // A null receiver has nothing to close, so this is a no-op.
    this == null -> {}
    // No pending exception, so a failure in close propagates to the caller.
    e == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            e.addSuppressed(closeException)
        }
}

/**
 * Executes the given function [block] with this closeable instance and then closes it down correctly whether an exception
 * is thrown or not.
 *
 * @param block a function to process this [AutoCloseable] instance.
 * @return the result of the [block] function invoked on this resource.
 */
@SinceKotlin("1.2") @InlineOnly
public inline fun <T : AutoCloseable?, R> T.use(block: (T) -> R): R {
    // Left null on success, so the finally step can tell success from failure.
    var exception: Throwable? = null
    try {
        return block(this)
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        // Example: the block throws A and close throws B, so A is thrown with B suppressed. The
        // block returns normally and close throws B, so B is thrown and the result is lost.
        this.closeFinally(exception)
    }
}
