/*
 * Base for screen fragments: when the view is created it sets the window's navigation bar color
 * and installs a system-bar insets listener on the root view. By default that listener sets the
 * root's top margin and bottom padding from the insets, then reports both values to subclasses.
 * Subclasses can turn either adjustment off with shouldApplyTopMargin or shouldApplyBottomPadding,
 * react in onInsetsChanged, and pick the color in getNavigationBarColorRes. A view cache maps ids
 * to found views; getCachedView fills it lazily and only clearViewCache empties it.
 */
package com.bramevel.adidasheadphones.ui.common

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.bramevel.adidasheadphones.R

/**
 * Base class for all screen fragments.
 *
 * The base class handles some common utilities like:
 * - navigation bar color
 * - window insets handling for all screens
 * - Cached View Lookups
 */
@StabilityInferred(parameters = 0)
open class BaseFragment : Fragment() {

    // Cache of views using their id as the key.
    @JvmField
    val cachedViews = mutableMapOf<Int, View>()

    /**
     * Stores top inset value - updated on insets changed callback.
     */
    var topInset: Int = 0
        /**
         * Written only inside the insets listener, so it stays 0 until the first insets dispatch
         * reaches the view.
         */
        private set

    /**
     * Specify whether a child should apply top margin.
     * Default: true
     *
     * When set as [false] the child should apply its insets manually.
     * Override [onInsetsChanged] to handle that.
     */
    open fun shouldApplyTopMargin() = true

    /**
     * Specify whether a child should apply bottom padding.
     * Default: true
     *
     * When set as [false] the child should apply its insets manually.
     * Override [onInsetsChanged] to handle that.
     */
    open fun shouldApplyBottomPadding() = true

    /**
     * Applies the navigation bar color and handles system bars insets for the root view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The color is set again each time a view is created. requireActivity throws if the
        // fragment is not attached.
        super.onViewCreated(view, savedInstanceState)
        applyNavigationBarColor(getNavigationBarColorRes())

        // Handle system bars insets.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Apply margin for top inset only when the instance have MarginLayoutParams
            if (v.layoutParams is ViewGroup.MarginLayoutParams) {
                // The top margin is replaced by the inset, not added to it. Reassigning
                // layoutParams requests a new layout.
                if (shouldApplyTopMargin()) {
                    v.layoutParams = (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        topMargin = bars.top
                    }
                }
                // Apply padding for bottom inset only when the instance have MarginLayoutParams
                if (shouldApplyBottomPadding()) {
                    // Manually apply bottom inset as padding below content
                    v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bars.bottom)
                }
            } else Log.w("BaseFragment", "Can not apply insets to instance of ${v.layoutParams::class.java.name}")

            // This runs even when the params are not margin params, so subclasses still get the
            // values they need to handle insets themselves.
            topInset = bars.top
            onInsetsChanged(topInset, bars.bottom)

            // Consuming here stops the insets from reaching child views, so children do not pad a
            // second time.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Callback with insets changes.
     * It can be useful for customizing current view in a certain way.
     * @param top top inset
     * @param bottom bottom inset
     */
    open fun onInsetsChanged(top: Int, bottom: Int) { }

    open fun getNavigationBarColorRes(): Int {
        return R.color.colorPrimary
    }

    private fun applyNavigationBarColor(@ColorRes colorRes: Int) {
        requireActivity().window.navigationBarColor =
            ContextCompat.getColor(requireContext(), colorRes)
    }

    /**
     * Clears view cache.
     */
    fun clearViewCache() {
        // Entries are removed nowhere else, so views from an earlier view hierarchy stay here
        // until this is called.
        cachedViews.clear()
    }

    /**
     * Gets (and caches) a view by a given id lazily.
     */
    fun getCachedView(id: Int): View? {
        // Misses are not cached, and the lookup returns null while the fragment has no view. For
        // example, the first call for an id finds the view and stores it, and the second call
        // returns the stored view.
        return cachedViews[id] ?: view?.findViewById<View>(id)?.also {
            cachedViews[id] = it
        }
    }
}
