/*
 * Shows a settings screen by inflating its view-binding layout and returning the root view, with
 * no listeners or state of its own.
 */
package com.bramevel.adidasheadphones.ui.settings.spotifyTap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.SpotifyTapSettingsBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment

class SpotifyTapSettingsFragment : BaseSettingsFragment() {

  private lateinit var binding: SpotifyTapSettingsBinding

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    // Inflate the layout for this fragment
    binding = SpotifyTapSettingsBinding.inflate(inflater)
    return binding.root
  }

  /**
   * Returns false so the base fragment's top-margin option is off for this screen.
   */
  override fun shouldApplyTopMargin() = false

  override fun getLayoutResId() = R.id.SpotifyTapSettingsFragment
}
