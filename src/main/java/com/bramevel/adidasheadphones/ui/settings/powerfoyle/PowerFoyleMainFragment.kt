/*
 * Shows three Power Foyle pages in a swipeable pager with a page indicator. onCreateView inflates
 * the binding, and onViewCreated then builds the adapter, sizes the indicator from the adapter's
 * list and registers a callback. That callback shares the binding and moves the indicator's
 * selection whenever a page is selected.
 */
package com.bramevel.adidasheadphones.ui.settings.powerfoyle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentPowerfoyleMainBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment

class PowerFoyleMainFragment : BaseSettingsFragment() {

    private lateinit var binding: FragmentPowerfoyleMainBinding

    private fun setupViewPager() {
        val adapter = PowerFoyleAdapter(this)
        // The count comes from the same list that backs getItemCount, so the indicator dots and
        // the pages always match.
        binding.pageIndicator.setCount(adapter.fragments.size)
        binding.viewPager.adapter = adapter
        binding.viewPager.registerOnPageChangeCallback(PageChangeListener(binding))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
    }

    override fun getLayoutResId(): Int = R.id.powerFoyleMainFragment

    override fun shouldApplyTopMargin(): Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // This must run before onViewCreated, which reads the lateinit binding.
        binding = FragmentPowerfoyleMainBinding.inflate(inflater)
        return binding.root
    }

    class PowerFoyleAdapter(host: Fragment) : FragmentStateAdapter(host) {

        val fragments: List<Fragment> = listOf(
            ChargingFragment(),
            LightConditionsFragment(),
            ChaseFragment(),
        )

        override fun getItemCount(): Int = fragments.size

        /**
         * Returns a new instance for that position: 0 is charging, 1 is light conditions and
         * 2 is chase.
         */
        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> ChargingFragment()
            1 -> LightConditionsFragment()
            else -> ChaseFragment()
        }
    }

    class PageChangeListener(
        private val binding: FragmentPowerfoyleMainBinding,
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            binding.pageIndicator.setSelected(position)
        }
    }
}
