/*
 * Hosts a paged guide in a ViewPager2 and drives its navigation controls: page changes update the
 * page indicator and reshape leftImage into either a forward arrow or, on the last page, a check
 * button. Two flags, fed by the guide view model's LiveData, decide whether that last-page button
 * is enabled and whether it submits or just leaves for home. A keyboard listener hides the
 * navigation views and locks swiping while the keyboard is up. onCreateView must run first,
 * because every later step reads the lateinit binding.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding.optionalguide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.OptionalGuideBinding
import com.bramevel.adidasheadphones.model.newsletter.RequestStatus
import com.bramevel.adidasheadphones.ui.home.adapters.OptionalGuidePagerAdapter
import com.bramevel.adidasheadphones.ui.home.onboarding.BaseOnboardingFragment
import com.bramevel.adidasheadphones.ui.home.viewmodels.OptionalGuideViewModel
import com.bramevel.adidasheadphones.ui.utils.setKeyboardVisibilityListener

class OptionalGuideMainFragment : BaseOnboardingFragment() {

    private lateinit var binding: OptionalGuideBinding

    /**
     * Created lazily on first access with the application and the shared view model's connected
     * device, so it must not be touched before the fragment is attached.
     */
    private val guideViewModel: OptionalGuideViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return OptionalGuideViewModel(
                    requireActivity().application,
                    viewModel.connectedDevice,
                ) as T
            }
        }
    }

    var isKeyboardShown = false

    private var isFinishButtonVisible = false
    private var hasSecondOption = false

    /**
     * Pushes the title below the top inset plus a standard margin, e.g. inset 24 and margin 16
     * give a top margin of 40.
     */
    override fun onInsetsChanged(topInset: Int, bottomInset: Int) {
        with(binding.titleText) {
            val statusBarHeight = layoutParams as ViewGroup.MarginLayoutParams
            val titleTopMargin = this@OptionalGuideMainFragment.resources.getDimension(R.dimen.text_standard_margin).toInt()
            val topMargin = topInset + titleTopMargin
            statusBarHeight.topMargin = topMargin
        }
    }

    override fun shouldApplyTopMargin(): Boolean = false

    // Region Button Visibility Logic
    private fun setFinishVisible(visible: Boolean) {
        isFinishButtonVisible = visible
        updateButtonState()
    }

    private fun setSecondOptionVisible(visible: Boolean) {
        hasSecondOption = visible
        updateButtonState()
    }

    private fun updateButtonState() {
        // On the last page the button is disabled only when a second option is shown but finish
        // is not yet visible, e.g. hasSecondOption true and isFinishButtonVisible false gives false.
        val lastPage = binding.guidePager.adapter?.itemCount?.minus(1) ?: 0
        val onLastPage = binding.guidePager.currentItem == lastPage
        val shouldEnableButton = !onLastPage || !hasSecondOption || isFinishButtonVisible
        setButtonState(shouldEnableButton)
    }
    // EndRegion

    private fun navigateToNext() {
        // Changing currentItem fires onPageSelected, which refreshes the indicator and the
        // buttons.
        binding.guidePager.currentItem = binding.guidePager.currentItem + 1
    }

    private fun navigateToPrevious() {
        binding.guidePager.currentItem = binding.guidePager.currentItem - 1
    }

    private fun navigateToFinish() {
        navigateToHome()
    }

    private fun handleRequestStatus(status: RequestStatus) {
        // Re-enabled for every status, since handleSubmit disables it while waiting; only a
        // successful subscribe leaves the guide.
        binding.leftImage.isEnabled = true
        if (status.taskType == RequestStatus.TaskType.SUBSCRIBE &&
            status.status == RequestStatus.Status.SUCCESS
        ) {
            navigateToHome()
        }
    }

    private fun observeNavigationEvents() {
        guideViewModel?.apply {
            // Bound to viewLifecycleOwner, so these observers stop when the view is destroyed.
            navigateEvent.observe(viewLifecycleOwner) { navigateToFinish() }
            finishVisible.observe(viewLifecycleOwner) { setFinishVisible(it) }
            backVisible.observe(viewLifecycleOwner) { setSecondOptionVisible(it) }
            requestStatus.observe(viewLifecycleOwner) { handleRequestStatus(it) }
        }
    }

    private fun handleFinish() {
        // Submits only when both flags are set; any other state goes straight home without a
        // request.
        if (hasSecondOption && isFinishButtonVisible) {
            if (guideViewModel != null) {
                handleSubmit()
            }
        } else {
            navigateToHome()
        }
    }

    private fun updatePageIndicator(position: Int) {
        binding.pageIndicator.setSelection(position)
        updateButtonVisibility(position)
    }

    private fun handleSubmit() {
        guideViewModel?.apply {
            closeEvent.value = Unit
            // Disabled until the request status arrives
            binding.leftImage.isEnabled = false
        }
    }

    private fun setButtonState(enabled: Boolean) {
        binding.leftImage.isEnabled = enabled
        // Black marks an enabled button and dark grey a disabled one.
        val tint = if (enabled) R.color.black else R.color.greyDark
        binding.leftImage.setBackgroundColor(resources.getColor(tint))
    }

    private fun hideNavigationViews(visibility: Int) {
        binding.rightImage.visibility = visibility
        binding.leftImage.visibility = visibility
        binding.pageIndicator.visibility = visibility
    }

    private fun updateButtonVisibility(position: Int) {
        binding.rightImage.isInvisible = position == 0
        // Index of the last page, e.g. 4 pages give 3; with no adapter yet it is 0.
        val pageCount = binding.guidePager.adapter?.itemCount?.minus(1) ?: 0
        // On the last page the enabled state comes from the flags and a click runs handleFinish;
        // on every other page the button is always enabled and moves forward.
        if (position == pageCount) {
            updateButtonState()
            binding.leftImage.setImageResource(R.drawable.ic_check_white)
            binding.leftImage.setOnClickListener { handleFinish() }
        } else {
            setButtonState(true)
            binding.leftImage.setImageResource(R.drawable.ic_arrow_right_light)
            binding.leftImage.setOnClickListener { navigateToNext() }
        }
    }

    private fun setupViewModel() {
        // Skips all setup when the fragment is not attached.
        if (context == null) return
        // Without a connected device no observers are registered, so both flags stay false and
        // updateButtonState keeps the button enabled.
        if (viewModel.connectedDevice != null) {
            observeNavigationEvents()
        }
        val currentPage = guideViewModel.selectedPage
        // indexOf gives -1 when selectedPage is not in pages, which is clamped to 0.
        val pageIndex = guideViewModel.pages.indexOf(currentPage)
        // This runs before setupPager sets the adapter, so pageCount in updateButtonVisibility is
        // 0 here.
        updateButtonVisibility(pageIndex.coerceAtLeast(0))
    }

    private fun setupPager() {
        with(binding) {
            // Starts at zero so the indicator stays empty if no adapter gets attached below.
            pageIndicator.setCount(0)
            // Keeps up to four pages on each side of the current one alive, so off-screen pages
            // are not recreated while swiping.
            guidePager.offscreenPageLimit = 4
            guidePager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    updatePageIndicator(position)
                }
            })
            val model = guideViewModel ?: return
            val adapter = OptionalGuidePagerAdapter(model, this@OptionalGuideMainFragment)
            guidePager.adapter = adapter
            pageIndicator.setCount(adapter.itemCount)
        }
    }

    private fun onKeyboardShown() {
        // The flag makes repeated keyboard callbacks no-ops, so views are only toggled on a real
        // change.
        if (!isKeyboardShown) {
            isKeyboardShown = true
            hideNavigationViews(View.GONE)
            with(binding) { guidePager.isUserInputEnabled = false }
        }
    }

    private fun onKeyboardHidden() {
        if (isKeyboardShown) {
            isKeyboardShown = false
            hideNavigationViews(View.VISIBLE)
            binding.rightImage.isInvisible = binding.guidePager.currentItem == 0
            with(binding) { guidePager.isUserInputEnabled = true }
        }
    }

    private fun navigateToHome() {
        // A connection retry is requested before leaving for home.
        viewModel.retry()
        this@OptionalGuideMainFragment.navigateToDestination(R.id.action_global_homeFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel()
        setupPager()
        with(binding) {
            rightImage.setOnClickListener { navigateToPrevious() }
            titleText.setOnClickListener { navigateToFinish() }
        }
        // Shows and hides the navigation views as the keyboard opens and closes.
        setKeyboardVisibilityListener(this, ::onKeyboardShown, ::onKeyboardHidden)
        // Applies the button state once more after setup, using whatever flag values are current.
        updateButtonState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Assigns the lateinit binding that every other method reads.
        binding = OptionalGuideBinding.inflate(inflater)
        return binding.root
    }

    override fun getDestinationId(): Int = R.id.optionalGuideMainFragment
}
