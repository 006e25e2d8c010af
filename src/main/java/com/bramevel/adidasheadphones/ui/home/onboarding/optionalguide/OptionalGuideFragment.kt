/*
 * Shows one page of the optional guide: a background image, a headline and a description, each
 * given as a resource ID. newInstance packs a GuidePageData's three IDs into the arguments bundle,
 * onCreateView inflates the binding, and onViewCreated reads the IDs back to fill the views. The
 * page also looks up the OptionalGuideViewModel held by its parent fragment.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding.optionalguide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.databinding.FragmentOptionalGuideBaseBinding
import com.bramevel.adidasheadphones.ui.common.BaseFragment
import com.bramevel.adidasheadphones.ui.home.viewmodels.OptionalGuideViewModel

/**
 * This class represents a fragment for the Optional Guide.
 */
open class OptionalGuideFragment : BaseFragment() {
    /**
     * Set in onCreateView and read in onViewCreated, so it must not be used before the view
     * exists.
     */
    private lateinit var binding: FragmentOptionalGuideBaseBinding

    companion object {
        const val ARG_IMAGE_ID = "imageId"
        const val ARG_HEADLINE_ID = "headlineId"
        const val ARG_DESCRIPTION_ID = "descriptionId"

        /**
         * imageResId is copied as it stands, so it is 0 unless OptionalGuideViewModel has already
         * populated the page.
         */
        fun newInstance(pageData: OptionalGuideViewModel.GuidePageData): OptionalGuideFragment =
            OptionalGuideFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_IMAGE_ID, pageData.imageResId)
                    putInt(ARG_HEADLINE_ID, pageData.headlineId)
                    putInt(ARG_DESCRIPTION_ID, pageData.descriptionId)
                }
            }
    }

    var viewModel: OptionalGuideViewModel? = null

    override fun shouldApplyTopMargin() = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentOptionalGuideBaseBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { args ->
            with(binding.guideContent) {
                optionalGuideBackground.setImageResource(args.getInt(ARG_IMAGE_ID))
                // The string is resolved only while an activity is attached; otherwise null is
                // passed as the text.
                Sydalio.setTextValue(
                    optionalGuideHeadline,
                    activity?.let { activity ->
                        Sydalio.getStringForView(
                            activity,
                            args.getInt(ARG_HEADLINE_ID)
                        )
                    }
                )
                Sydalio.setTextValue(
                    optionalGuideDescription,
                    activity?.let { activity ->
                        Sydalio.getStringForView(
                            activity,
                            args.getInt(ARG_DESCRIPTION_ID)
                        )
                    }
                )
            }
        }
        // Taken from the parent's ViewModel store, so every page under the same parent shares one
        // OptionalGuideViewModel; with no parent, viewModel stays null.
        parentFragment?.let { parent ->
            viewModel =
                ViewModelProviders.of(parent).get(OptionalGuideViewModel::class.java)
        }
    }
}
