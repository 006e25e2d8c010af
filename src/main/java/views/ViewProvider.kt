/*
 * Declares one contract for objects able to supply an optional Android View.
 */
package views

import android.view.View

/**
 * [ViewProvider] is used to mark classes that provide [View].
 */
interface ViewProvider {
    fun getView(): View?
}
