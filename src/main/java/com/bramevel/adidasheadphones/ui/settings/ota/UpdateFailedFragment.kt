/*
 * Shows a full-screen dialog for a failed update that has a single action button. Pressing the
 * button dismisses the dialog. Any dismissal then sends the activity-scoped SettingsViewModel back
 * to the update check.
 */
package com.bramevel.adidasheadphones.ui.settings.ota

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.activityViewModels
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentUpdateFailedBinding
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SettingsViewModel

class UpdateFailedFragment : AppCompatDialogFragment() {

    private lateinit var binding: FragmentUpdateFailedBinding

    /**
     * Supplies a dimmed full-screen style that has no title.
     */
    override fun getTheme(): Int {
        return R.style.NoTitleDimmedFullscreenTheme
    }

    /**
     * Scoped to the activity, so this dialog and the screens that open it share one
     * SettingsViewModel.
     */
    private val viewModel: SettingsViewModel by activityViewModels()

    private fun dismissDialog() {
        this.dismiss()
    }

    private fun setupClickListeners() {
        binding.actionButton.setOnClickListener {
            onCloseClicked(it)
        }
    }

    private fun onCloseClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        dismissDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }


    /**
     * Also asks the AppCompat dialog to drop its window title, alongside the no-title theme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as AppCompatDialog
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentUpdateFailedBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Runs for every dismissal, not only the button, so every way of closing the dialog returns
     * the flow to the update check.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.openUpdateCheckFromInstalling()
    }

}
