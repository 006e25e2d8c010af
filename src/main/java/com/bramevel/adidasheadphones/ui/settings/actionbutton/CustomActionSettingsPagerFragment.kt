/*
 * Touch-control screen built on the shared base: above the actions list it shows a legend pager
 * with tabs for the standard, mini and off presets. A Legend state fills the pager and tabs, then
 * keeps the page in step with earbudConfigState; a Hidden state disables the binding. Page changes
 * go back to the view model and also enable or disable the actions list and switch its description
 * text. updateGestureLegend shows or hides a banner for one legend row.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.TooltipCompat
import androidx.viewpager2.widget.ViewPager2
import com.sydalio.android.Sydalio
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentCustomActionsPagerBinding
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABLegendRow
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.LegendState
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.SelectedTab
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionButtonAdapter
import com.bramevel.adidasheadphones.utils.touchcontrols.TouchControlsAnimator
import com.bramevel.adidasheadphones.utils.touchcontrols.TouchControlsLegend
import kotlin.math.abs
import timber.log.Timber

class CustomActionSettingsPagerFragment : CustomActionSettingsBaseFragment() {

    private val binding: FragmentCustomActionsPagerBinding
        get() = _binding!!
    private var _binding: FragmentCustomActionsPagerBinding? = null

    override fun getLayoutResId(): Int {
        return R.id.customActionSettingsPagerFragment
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCustomActionsPagerBinding.inflate(inflater)
        binding.viewModel = viewModel
        binding.lifecycleOwner = viewLifecycleOwner

        // Set here because the base onViewCreated passes actionList to the adapter setup right
        // after this returns.
        actionList = binding.recyclerView
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun observeViewType() {
        viewModel.getTouchControlState().observe(viewLifecycleOwner) {
            setupTouchControlView(it)
        }
    }

    @StringRes
    override fun getTitleStringId() = R.string.settings_touch_control_uc

    override fun loadSettingsData() {
        settingsViewModel.commit()
    }

    /**
     * Sets up the touch control legend view based on the provided view type.
     *
     * @param viewType The LegendState represents the state of the touch control legend view.
     */
    private fun setupTouchControlView(viewType: LegendState) {
        when (viewType) {
            is LegendState.Legend -> showTouchControlLegend(viewType)
            is LegendState.Hidden -> hideTouchControlLegend()
            else -> {}
        }
    }

    private fun showTouchControlLegend(touchControlViewModel: LegendState.Legend) {
        binding.setEnabled(true)
        setupLegendPager(touchControlViewModel.legend)
        setupTabs()
        // The pager and tabs are set up first, so syncSelectedTab always has a filled pager to
        // move.
        viewModel.getEarbudConfigState().observe(
            viewLifecycleOwner
        ) { syncSelectedTab(it) }
    }

    private fun hideTouchControlLegend() {
        binding.setEnabled(false)
    }

    private fun setupTabs() {
        TabLayoutMediator(binding.header.tabs, binding.header.pager) { tab, position ->
            setTabTitle(tab, position)
        }.attach()

        // Runs after the tabs exist and clears each tab view's tooltip, so a long press shows
        // none.
        for(i in 0 until binding.header.tabs.tabCount){
            binding.header.tabs.getTabAt(i)?.view?.let {
                TooltipCompat.setTooltipText(it, null)
            }
        }
    }

    /**
     * Position 0 maps to standard, 1 to mini and 2 to off; any other position throws, so the
     * legend may hold at most three pages.
     */
    private fun setTabTitle(tab: TabLayout.Tab, position: Int) {
        tab.setText(
            Sydalio.getStringForView(
                resources,
                when (position) {
                    0 -> R.string.ab_touch_controls_toggle_preset_standard
                    1 -> R.string.ab_touch_controls_toggle_preset_mini
                    2 -> R.string.ab_touch_controls_toggle_preset_off
                    else -> throw IllegalArgumentException("Invalid position: $position")
                }
            )
        )
    }

    private fun setupLegendPager( legend: Array<List<ABLegendRow>>){
        binding.header.pager.adapter = ABLegendPagerAdapter(this, legend)
        // User swipes are ignored, so the page changes only when code sets the current item, as
        // syncSelectedTab does.
        binding.header.pager.isUserInputEnabled = false
        binding.header.pager.setPageTransformer(pageTransformer)
        binding.header.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.onPageChange(position)
                notifyPageSelected(position)
            }
        })
    }

    private fun syncSelectedTab(selectedTab: SelectedTab) {
        Timber.d("selectedTab = $selectedTab")
        // Moves only when the page differs, without animation; for example, tabIndex 1 while page
        // 0 is shown jumps straight to page 1.
        if (binding.header.pager.currentItem != selectedTab.tabIndex) {
            binding.header.pager.setCurrentItem(selectedTab.tabIndex, false)
        }
    }

    private fun notifyPageSelected(selectedIndex: Int) {
        // Index 2 is the "off" preset tab
        val isOffSelected = selectedIndex == 2
        Timber.d("onTouchControlPageSwitched: selectedIndex = $selectedIndex")
        // The cast relies on the base onViewCreated having attached a ActionButtonAdapter before
        // the touch control observer could call this.
        val adapter = actionList.adapter as ActionButtonAdapter
        // Indices 0 and 1 keep the list enabled with the normal description; index 2 disables the
        // list and shows the disabled description.
        adapter.setEnabled(!isOffSelected)
        Sydalio.setTextResource(
            binding.description,
            if (isOffSelected) R.string.custom_actions_description_disabled else R.string.custom_actions_description
        )
    }

    /**
     * When showPopUp is true, the label is set only if the row has a gestureLabel, then the banner
     * and haptic run for that row; a row without a label keeps the previous text. When it is
     * false, the banner is only hidden.
     */
    fun updateGestureLegend(abLegendRow: ABLegendRow, showPopUp: Boolean) {
        if (showPopUp) {
            val gestureLabel = abLegendRow.gestureLabel
            if (gestureLabel != null) {
                Sydalio.setTextValue(
                    binding.label,
                    Sydalio.getStringForView(this, gestureLabel.toInt())
                )
            }
            TouchControlsAnimator.showBanner(binding)
            TouchControlsLegend.performHaptic(requireContext(), abLegendRow)
        } else if (!showPopUp) {
            TouchControlsAnimator.hideBanner(binding)
        }
    }

    companion object{
       /**
        * Kept in the companion because it touches only the page it receives, so one instance
        * serves every fragment.
        */
       private val pageTransformer = ViewPager2.PageTransformer { page, position ->
            applyPageTransform(page, position)
        }

        private fun applyPageTransform(page: View, position: Float) {
            // Position is the page's offset in page widths: at -0.5 the transitioning branch gives
            // translationX of half the width and alpha 0.5; at 1 or beyond, alpha is 0.
            if (position <= -1 || position >= 1) {
                // Page is off-screen
                page.translationX = page.width * position
                page.alpha = 0f // Fully transparent when off-screen
            } else if (position == 0f) {
                // Page is centered, fully opaque
                page.translationX = page.width * position
                page.alpha = 1f
            } else {
                // Page is transitioning
                page.translationX = page.width * -position
                page.alpha = 1 - abs(position) // Apply alpha based on the position
            }
        }
    }

}
