/*
 * Holds the user's quality-program choice for the UI and persists it. At construction the stored
 * state is loaded into qualityAccepted, and NOT_SET is first stored as DECLINED. setAccepted
 * writes the new state and switches analytics to match, except on China builds before terms are
 * accepted.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bramevel.adidasheadphones.BuildConfig
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.utils.getAdidasApplication

private const val LOG_TAG = "QualityProgramViewModel"

class QualityProgramViewModel
	(
	private val context: Application
) :
	AndroidViewModel(context)
{
	// Every init branch sets a value, so observers see one from construction on.
	val qualityAccepted: MutableLiveData<Boolean> = MutableLiveData()
	private val preferences = CommonPreferences(context)

	init
	{
		when (preferences.getQualityProgramState())
		{
			CommonPreferences.QualityProgramState.ACCEPTED -> qualityAccepted.value = true
			CommonPreferences.QualityProgramState.DECLINED -> qualityAccepted.value = false
			CommonPreferences.QualityProgramState.NOT_SET ->
			{
				// set initial state of quality program to declined
				preferences.setQualityProgramState(CommonPreferences.QualityProgramState.DECLINED)
				qualityAccepted.value = false
			}
		}
	}

	fun setAccepted(isAccepted: Boolean)
	{
		// The preference is saved even when the analytics toggle below is skipped.
		preferences.setQualityProgramState(if (isAccepted) CommonPreferences.QualityProgramState.ACCEPTED else CommonPreferences.QualityProgramState.DECLINED)
		if (BuildConfig.forChineseMarket && preferences.isTermsAndConditionsAccepted().not())
		{
			// On China builds analytics is only toggled once "Terms and Conditions" have been accepted
			Log.d(
				LOG_TAG,
				"Ignore setting firebase analytics on China build - Terms and Conditions have not been accepted"
			)
		}
		else
		{
			// Analytics mirrors the choice: true enables it and false disables it.
			context.getAdidasApplication().analytics.setAnalyticsEnabled(isAccepted)
		}
	}

	/**
	 * Exposes the application context
	 */
	fun getAppContext(): Application = context
}
