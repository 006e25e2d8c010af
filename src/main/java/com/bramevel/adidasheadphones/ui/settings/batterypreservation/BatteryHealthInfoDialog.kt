/*
 * Bottom sheet that lists four battery health texts, each prefixed by a bullet. The binding is
 * inflated in onCreateView and filled in onViewCreated, so the texts are set only after the view
 * exists.
 */
package com.bramevel.adidasheadphones.ui.settings.batterypreservation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.sydalio.android.Sydalio
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.BatteryPreservationDialogBinding

class BatteryHealthInfoDialog : BottomSheetDialogFragment() {
  /**
   * Assigned in onCreateView, so touching it before that throws.
   */
  private lateinit var binding: BatteryPreservationDialogBinding

  override fun getTheme(): Int = R.style.BottomSheetDialogTheme

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = BatteryPreservationDialogBinding.inflate(inflater)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    Sydalio.setTextValue(binding.bodyText, formatBullet(R.string.battery_preservation_battery_health_bullet_one))
    Sydalio.setTextValue(binding.footerText, formatBullet(R.string.battery_preservation_battery_health_bullet_two))
    Sydalio.setTextValue(binding.firstActionText, formatBullet(R.string.battery_preservation_battery_health_bullet_three))
    Sydalio.setTextValue(binding.secondActionText, formatBullet(R.string.battery_preservation_battery_health_bullet_four))
    binding.iconImage.setOnClickListener { dismiss() }
  }

  /**
   * Builds the bullet, two spaces and the localized string, giving for example "•  Text".
   */
  private fun formatBullet(@StringRes resId: Int): String =
      "•  ".plus(Sydalio.getStringForView(resources, resId))

  companion object {
    const val DIALOG_TAG = "battery_preservation_dialog_tag"
    const val BULLET = "•"
  }
}
