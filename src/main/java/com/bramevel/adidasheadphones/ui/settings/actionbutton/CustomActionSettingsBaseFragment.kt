/*
 * Shared base for the custom-action settings screens: it shows the ABType list from an
 * activity-scoped CAViewModel in a RecyclerView and leaves the screen-specific parts to
 * subclasses. Subclasses must assign actionList before onViewCreated, which sets the title, then
 * attaches the adapter and feeds it from abDataList, then calls observeViewType.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABData
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABType
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionButtonAdapter
import com.bramevel.adidasheadphones.utils.setActionBarTitle

abstract class CustomActionSettingsBaseFragment : BaseSettingsFragment() {

    /**
     * Scoped to the activity, so every screen built on this base shares one CAViewModel instance.
     */
    protected val viewModel: CAViewModel by activityViewModels()

    /**
     * Subclasses assign this in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var actionList: RecyclerView

    protected abstract fun loadSettingsData()

    protected abstract fun observeViewType()

    private fun setupCustomActionsAdapter(customActionsView: RecyclerView) {
        // Whenever the adapter invokes this lambda, it calls loadSettingsData, so each subclass
        // chooses what follows.
        val adapter = ActionButtonAdapter(requireActivity().application, viewModel) {
            loadSettingsData()
        }

        customActionsView.apply {
            layoutManager = LinearLayoutManager(this@CustomActionSettingsBaseFragment.context)
            this.adapter = adapter
        }

        // Tied to viewLifecycleOwner, so the observer is dropped with the view and registered
        // again when the view is recreated.
        viewModel.getAbDataList().observe(viewLifecycleOwner) {
            updateAdapterList(adapter, it)
        }

        viewModel.restorePendingAction()
    }

    private fun updateAdapterList(adapter: ActionButtonAdapter, list: List<ABData>) {
        adapter.submitList(list)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = (requireActivity() as AppCompatActivity)
        activity.setActionBarTitle(Sydalio.getStringForView(resources, getTitleStringId()))
        setupCustomActionsAdapter(actionList)
        observeViewType()
    }

    /**
     * Whether a top margin should be applied to the view.
     */
    override fun shouldApplyTopMargin(): Boolean {
        return false
    }

    @StringRes
    protected abstract fun getTitleStringId(): Int
}
