/*
 * Feeds a ViewPager2 with one OptionalGuideFragment per entry in the view model's pages, then the
 * newsletter page, creating each fragment on demand by position; the feature pages' count and
 * content come from viewModel.pages.
 */
package com.bramevel.adidasheadphones.ui.home.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bramevel.adidasheadphones.ui.home.onboarding.optionalguide.OptionalGuideFragment
import com.bramevel.adidasheadphones.ui.home.onboarding.optionalguide.OptionalGuideNewsletterFragment
import com.bramevel.adidasheadphones.ui.home.viewmodels.OptionalGuideViewModel

open class OptionalGuidePagerAdapter(
    var viewModel: OptionalGuideViewModel,
    host: Fragment
) : FragmentStateAdapter(host) {
    override fun getItemCount(): Int = viewModel.pages.size + 1

    override fun createFragment(position: Int): Fragment {
        if (position == viewModel.pages.size) return OptionalGuideNewsletterFragment()
        // Each page must be a GuidePageData, or the cast throws.
        val page = viewModel.pages[position] as OptionalGuideViewModel.GuidePageData
        return OptionalGuideFragment.newInstance(page)
    }
}
