/*
 * Shows a bottom sheet listing action-button entries held by a view model that is shared with the
 * host activity. The adapter gets that view model and handleNavigation as its callback, and
 * abDataList updates are passed to it while the view exists. Choosing an entry closes the sheet
 * and opens SettingsActivity with the chosen type. The binding is set in onCreateView, which runs
 * before onViewCreated reads it.
 */
package com.bramevel.adidasheadphones.ui.modal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentModalCaBinding
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABType
import com.bramevel.adidasheadphones.ui.settings.SettingsActivity
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionButtonAdapter

class CAModalFragment : BottomSheetDialogFragment() {

    private lateinit var binding: FragmentModalCaBinding

    /**
     * activityViewModels returns the instance scoped to the host activity, so this sheet and the
     * activity see the same data.
     */
    private val viewModel: CAViewModel by activityViewModels()

    /**
     * Called by the adapter for a chosen entry; the sheet closes before the settings screen
     * starts, and the type rides along under "typeKey".
     */
    private fun handleNavigation(type: ABType) {
        dismiss()
        val intent = SettingsActivity.createIntent(requireActivity(), 3)
        intent.putExtra("typeKey", type)
        startActivity(intent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = ActionButtonAdapter(
            requireActivity().application,
            viewModel,
            ::handleNavigation)
        binding.customActionsView.actionsList.layoutManager = LinearLayoutManager(context)
        binding.customActionsView.actionsList.adapter = adapter

        // Tied to viewLifecycleOwner so updates stop once this view is destroyed, and the adapter
        // bound to it is not fed afterwards.
        viewModel.getAbDataList().observe(viewLifecycleOwner) { items ->
            adapter.submitList(items)
        }

        binding.caHeaderModal.setOnClickListener {
            dismiss()
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without a parent; the dialog attaches the root itself.
        binding = FragmentModalCaBinding.inflate(inflater)
        return binding.root
    }
}
