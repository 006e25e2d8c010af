package app.util.combine;

import androidx.annotation.Nullable;

/**
 * Combines an input value with a result into a new input value.
 *
 * @param <TInput> the type of the value to combine into
 * @param <TResult> the type of the value combined with it
 */
public interface ValueCombiner<TInput, TResult> {

  /**
   * Combines the given value and result.
   *
   * @param storedValue the current value
   * @param payload the value to combine with it
   * @return the combined value, which may be null
   */
  @Nullable
  TInput combine(TInput storedValue, TResult payload);
}
