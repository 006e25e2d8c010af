/*
 * Drives the action-button settings screen. It shows a list of button types and three fixed
 * gesture rows, and both are fed by the activity-shared ABViewModel. Nothing is built until
 * typeListVisible reports ready. Then the list is created, the other LiveData streams are
 * observed, and the controller is started, in that order. Gesture data that contains the GOOGLE_VA
 * action switches the rows to fixed GVA gestures. Otherwise the rows are bound from the emitted id
 * array. Row taps go both to ABViewModel and to settingsViewModel, which is inherited from
 * BaseSettingsFragment.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentAbTypeSettingsBinding
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionSettingRow
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABTypeSettingRow
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.ABViewModel
import com.bramevel.adidasheadphones.ui.settings.adapters.TypeSettingsAdapter
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.adidasheadphones.ui.utils.animation.setImageWithFade
import com.bramevel.adidasheadphones.ui.utils.animation.setTextWithFade
import com.bramevel.adidasheadphones.ui.utils.animation.setVisibilityAnimated
import com.bramevel.adidasheadphones.ui.utils.showNeutralToast
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

class ABActionTypeSettingsFragment : BaseSettingsFragment() {

    /**
     * Scoped to the activity, so the same instance is shared with sibling fragments and outlives
     * this fragment's view.
     */
    private  val viewModel: ABViewModel by activityViewModels()
    /**
     * Assigned only in setupActionsList. The selectedTypeData observer that uses it is registered
     * afterwards, so it is never read uninitialised.
     */
    private lateinit var abActionsAdapter: TypeSettingsAdapter

    private lateinit var binding: FragmentAbTypeSettingsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAbTypeSettingsBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the fragment is no longer attached, none of the setup runs.
        val activity = activity ?: return

        // Stays hidden until the first gestureActionsData emission reveals it. INVISIBLE, not
        // GONE, keeps its space in the layout.
        setVisibilityAnimated(binding.actionsLayout, View.INVISIBLE)
        // Set the action bar title
        (activity as AppCompatActivity).setActionBarTitle(
            Sydalio.getStringForView(resources, R.string.appwide_action_button_uc)
        )

        bringHeadersToFront()
        observeReadyState()
        setupRowClickListeners()
    }

    override fun shouldApplyTopMargin(): Boolean = false

    override fun getLayoutResId(): Int = R.id.ABSettingsFragment

    private fun bringHeadersToFront() {
        binding.headerTitle.bringToFront()
        binding.actionsHeader.bringToFront()
        binding.abTypeList.bringToFront()
    }

    private fun observeReadyState() {
        // Only true emissions act, and each one repeats all three steps below.
        viewModel.getTypeListVisible().observe(viewLifecycleOwner) { isReady ->
            if (isReady) {
                // The adapter must exist before observeViewModel, whose selectedTypeData observer
                // calls notifyDataSetChanged on it. The controller starts last so its emissions
                // reach observers that are already attached.
                setupActionsList()
                observeViewModel()
                viewModel.requestActionButtonConfig()
            }
        }
    }

    private fun setupActionsList() {
        abActionsAdapter = TypeSettingsAdapter(
            typeSettingsList = viewModel.getTypeSettingRows(),
            isGVAVisible = viewModel.canUseActionButton(),
            handleOnClickEvent = ::handleOnClickEvent
        )

        binding.abTypeList.layoutManager = LinearLayoutManager(context)
        binding.abTypeList.adapter = abActionsAdapter

        // When the action button is usable, the list is shown under the apps headline. Otherwise
        // the list is GONE, a non-GVA headline is shown, and the actions header gets the
        // custom-actions title.
        val isVisible = if (viewModel.canUseActionButton()) {
            Sydalio.setTextValue(
                binding.headerTitle,
                Sydalio.getStringForView(resources, R.string.action_button_apps_headline_uc)
            )
            View.VISIBLE
        } else {
            Sydalio.setTextValue(
                binding.headerTitle,
                Sydalio.getStringForView(resources, R.string.action_button_apps_non_gva_headline_uc)
            )
            Sydalio.setTextValue(
                binding.actionsHeader,
                Sydalio.getStringForView(resources, R.string.action_button_custom_actions_section_title_uc)
            )
            View.GONE
        }

        binding.abTypeList.visibility = isVisible
    }

    private fun handleOnClickEvent(row: ABTypeSettingRow){
            // settingsViewModel is updated before ABViewModel is told about the selection.
            settingsViewModel.updateRow(row)
            viewModel.onTypeSettingSelected(row)
    }

    private fun setupRowClickListeners() {
        // TextView runs marquee ellipsizing only while selected, so the three descriptions are
        // marked selected once, up front.
        binding.firstItem.actionDescription.isSelected = true
        binding.secondItem.actionDescription.isSelected = true
        binding.thirdItem.actionDescription.isSelected = true

        // firstItem is the double-press row and secondItem the triple-press row. Each tap records
        // the gesture in ABViewModel and then commits settingsViewModel.
        binding.firstItem.root.setOnClickListener {
            viewModel.onGestureRowSelected(ABViewModel.GestureRow.DOUBLE_PRESS)
            settingsViewModel.commit()
        }

        binding.secondItem.root.setOnClickListener {
            viewModel.onGestureRowSelected(ABViewModel.GestureRow.TRIPLE_PRESS)
            settingsViewModel.commit()
        }

        binding.thirdItem.root.setOnClickListener {
            // On INFINITE devices the single-press row shows a hint instead of opening its
            // gesture. The snackbar is offset by the top inset plus the nav bar height so it
            // appears below them.
            if (settingsViewModel.getDeviceType() == BLEDevice.Type.INFINITE) {
                // getView is null once the view is destroyed, so the snackbar is skipped then.
                getView()?.let { view ->
                    showNeutralToast(
                        view,
                        text = Sydalio.getStringForView(resources, R.string.action_button_action_light_check_hint),
                        topMargin = topInset +
                                resources.getDimension(R.dimen.nav_bar_height).toInt(),
                    )
                }
            } else {
                viewModel.onGestureRowSelected(ABViewModel.GestureRow.SINGLE_PRESS)
                settingsViewModel.commit()
            }
        }
    }

    private fun observeViewModel() {
        // Every emission makes the actions layout visible, even when ids is null and no rows are
        // bound.
        viewModel.getGestureActionsData().observe(viewLifecycleOwner) { data ->
            setVisibilityAnimated(binding.actionsLayout, View.VISIBLE)

            data.ids?.let { ids ->
                val actionIds = ids.map { it.actionId }.toTypedArray()
                if (AppUtils.containsAction(actionIds, ABActionSettingRow.RowId.GOOGLE_VA.actionId)) {
                    bindGvaActions()
                } else {
                    bindCustomActions(ids, data.extraDescriptions)
                }
            }
        }

        viewModel.getSelectedTypeData().observe(viewLifecycleOwner) { data ->
            data.selectedRow?.let { abActionsAdapter.notifyDataSetChanged() }
        }

        // The emitted value is a drawable resource id that is applied directly to the info icon.
        viewModel.getGuideImageData().observe(viewLifecycleOwner) { drawableRes ->
            binding.infoIcon.setImageResource(drawableRes)
        }
    }

    /**
     * Row ids here are fixed and do not come from the data. Note that secondItem shows long press
     * here but triple press in bindCustomActions.
     */
    private fun bindGvaActions() {
        setTextWithFade(binding.actionsHeader, 
            Sydalio.getStringForView(
                resources,
                R.string.action_button_actions_section_title_uc
            )
        )

        // Single press
        bindRow(
            id = ABActionSettingRow.RowId.GVA_SINGLE_PRESS,
            root = binding.thirdItem.root,
            title = binding.thirdItem.actionHeader,
            description = binding.thirdItem.actionDescription,
            icon = binding.thirdItem.smallActionIcon,
            chevron = binding.thirdItem.actionChevron,
            header = Sydalio.getStringForView(resources, R.string.appwide_single_press_label_uc),
            extra = null
        )

        // Double press
        bindRow(
            id = ABActionSettingRow.RowId.GVA_DOUBLE_PRESS,
            root = binding.firstItem.root,
            title = binding.firstItem.actionHeader,
            description = binding.firstItem.actionDescription,
            icon = binding.firstItem.smallActionIcon,
            chevron = binding.firstItem.actionChevron,
            header = Sydalio.getStringForView(resources, R.string.appwide_double_press_label_uc),
            extra = null
        )

        // Long press
        bindRow(
            id = ABActionSettingRow.RowId.GVA_LONG_PRESS,
            root = binding.secondItem.root,
            title = binding.secondItem.actionHeader,
            description = binding.secondItem.actionDescription,
            icon = binding.secondItem.smallActionIcon,
            chevron = binding.secondItem.actionChevron,
            header = Sydalio.getStringForView(resources, R.string.appwide_long_press_label_uc),
            extra = null
        )
    }

    /**
     * Both arrays are indexed by GestureRow ordinal, so extraDescriptions must be at least as long
     * as the ordinals used below.
     */
    private fun bindCustomActions(
        ids: Array<ABActionSettingRow.RowId>,
        extraDescriptions: Array<String?>
    ) {
        setTextWithFade(binding.actionsHeader, 
            Sydalio.getStringForView(
                resources,
                R.string.action_button_custom_actions_section_title_uc
            )
        )

        // Only an array of exactly four ids is bound. For example, a three-id array changes the
        // header text but leaves the rows showing their earlier content.
        if (ids.size == 4) {
            // Single press
            val singleRow = ABViewModel.GestureRow.SINGLE_PRESS
            // Unlike the other two rows, the single-press header text comes from the view model
            // rather than a fixed string.
            bindRow(
                id = ids[singleRow.ordinal],
                root = binding.thirdItem.root,
                title = binding.thirdItem.actionHeader,
                description = binding.thirdItem.actionDescription,
                icon = binding.thirdItem.smallActionIcon,
                chevron = binding.thirdItem.actionChevron,
                header = viewModel.getSinglePressLabel(),
                extra = extraDescriptions[singleRow.ordinal]
            )

            // Double press
            val doubleRow = ABViewModel.GestureRow.DOUBLE_PRESS
            bindRow(
                id = ids[doubleRow.ordinal],
                root = binding.firstItem.root,
                title = binding.firstItem.actionHeader,
                description = binding.firstItem.actionDescription,
                icon = binding.firstItem.smallActionIcon,
                chevron = binding.firstItem.actionChevron,
                header = Sydalio.getStringForView(resources, R.string.appwide_double_press_label_uc),
                extra = extraDescriptions[doubleRow.ordinal]
            )

            // Triple press
            val tripleRow = ABViewModel.GestureRow.TRIPLE_PRESS
            bindRow(
                id = ids[tripleRow.ordinal],
                root = binding.secondItem.root,
                title = binding.secondItem.actionHeader,
                description = binding.secondItem.actionDescription,
                icon = binding.secondItem.smallActionIcon,
                chevron = binding.secondItem.actionChevron,
                header = Sydalio.getStringForView(resources, R.string.appwide_tripple_press_label_uc),
                extra = extraDescriptions[tripleRow.ordinal]
            )
        }
    }

    private fun bindRow(
        id: ABActionSettingRow.RowId?,
        root: View,
        title: TextView,
        description: TextView,
        icon: ImageView,
        chevron: View,
        header: String,
        extra: String?
    ) {
        // Returns without binding if the fragment is detached. A null id also leaves the row
        // unchanged.
        val context = context ?: return
        if (id == null) return
        // An extra of Mix produces a description like: label "Mix". A null extra adds nothing to
        // the label.
        val extraText = extra?.let { " \"$it\"" } ?: ""

        // Set texts with fade animation
        setTextWithFade(title, header)
        setTextWithFade(description, 
            ABActionSettingRow.RowId.getLabelText(context, id) + extraText
        )

        // Set icon with fade animation
        setImageWithFade(icon, ContextCompat.getDrawable(
            context,
            ABActionSettingRow.RowId.getIconRes(id)
        ))

        // Handle chevron and click behavior
        root.isClickable = when {
            // Configurable rows show a chevron and are always clickable. Other rows hide the
            // chevron and are clickable only if their id is tappable. This overrides the clickable
            // state that setOnClickListener set, so non-tappable rows ignore taps.
            ABActionSettingRow.RowId.isConfigurable(id) -> {
                setVisibilityAnimated(chevron, View.VISIBLE)
                true
            }
            else -> {
                setVisibilityAnimated(chevron, View.GONE)
                ABActionSettingRow.RowId.isTappable(id)
            }
        }
    }
}
