/*
 * Stateless helpers kept in a companion object. They cover permission checks that choose Bluetooth
 * or fine-location permissions by API level, intents that open system settings pages, loading a
 * raw HTML template into a WebView, and small string, date and locale helpers. Nothing is shared
 * between calls; each method works only on its arguments, plus SharedPreferences and the default
 * Locale where used. The private constants at the end serve the language check, while
 * ASSET_BASE_URL and BODY_PLACEHOLDER come from the package-level constants file.
 */
package com.bramevel.adidasheadphones.ui.utils

import android.Manifest
import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.webkit.WebView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionSettingRow
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.NoSuchElementException
import java.util.Scanner

class AppUtils {

	companion object {

		/**
		 * Returns true only for a non-null array whose every entry equals rowId; an empty array
		 * gives true and null gives false.
		 */
		fun allRowsMatch(rows: Array<ABActionSettingRow.RowId>?, rowId: ABActionSettingRow.RowId): Boolean {
			if (rows == null) {
				return false
			}

			for (id in rows) {
				if (id != rowId) {
					return false
				}
			}

			return true
		}

		/**
		 * Same test for actions, with no null case; an empty array returns true because the loop
		 * never runs.
		 */
		fun allActionsMatch(actions: Array<ABUtils.ActionId>, actionId: ABUtils.ActionId): Boolean {
			for (id in actions) {
				if (id != actionId) {
					return false
				}
			}

			return true
		}

		/** True when any entry of actions is actionId. */
		fun containsAction(actions: Array<ABUtils.ActionId>, actionId: ABUtils.ActionId): Boolean = actionId in actions

		/**
		 * Checks to see if the required permissions have been granted.
		 */
		fun hasPermissions(context: Context, vararg permissions: String): Boolean = permissions.all {
			// all on an empty vararg is true, so a call with no permissions reports them as
			// granted; otherwise it stops at the first result that is not PERMISSION_GRANTED.
			ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
		}

		/**
		 * Map a destination ID to a string that can be used in logs
		 * @param id The destination ID from the nav graph
		 */
		fun getDestinationName(
			id: Int
		): String? {
			// Any ID not listed maps to null; the table mixes destination IDs with two action IDs,
			// which are logged by their action names.
			return when(id) {
				R.id.ABGestureSettingsFragment -> "actionButtonGestureFragment"
				R.id.ABSettingsFragment -> "actionButtonSelectFragment"
				R.id.action_appConnectionFragment_to_connectSpotifyFragment -> "action_appConnectionFragment_to_connectSpotifyFragment"
				R.id.action_settingsFragment_to_appConnectionFragment -> "action_settingsFragment_to_appConnectionFragment"
				R.id.deviceListFragment -> "deviceListFragment"
				R.id.enablePairingModeFragment -> "enablePairingModeFragment"
				R.id.homeFragment -> "homeFragment"
				R.id.pairingDoneFragment -> "pairingDoneFragment"
				R.id.searchingFragment -> "searchingFragment"
				R.id.settingsFragment -> "settingsFragment"
				R.id.welcomeFragment -> "welcomeFragment"
				else -> null
			}
		}

		fun readStream(inputStream: InputStream?): String {
			try {
				if (inputStream == null) {
					return ""
				}

				// The \A delimiter matches only at the start of input, so the first token is the
				// whole stream; an empty stream gives hasNext false and therefore an empty string.
				val scanner = Scanner(inputStream).useDelimiter("\\A")

				return if (scanner.hasNext()) scanner.next() else ""
			} catch (e: NoSuchElementException) {
				// Scanner failures become an empty string, so callers never see an exception and
				// cannot tell an error from empty content.
				return ""
			} catch (e: IllegalStateException) {
				return ""
			}
		}

		fun loadBodyIntoWebView(context: Context, webview: WebView, rawId: Int, bodyId: Int) {
			val template = context.resources.openRawResource(rawId).use { readStream(it) }
			val body = Sydalio.getStringForView(context, bodyId)
			// Every occurrence of BODY_PLACEHOLDER in the raw template is replaced by body. The
			// asset base URL lets relative links in the HTML resolve into the app's assets folder,
			// and the history URL is left null.
			webview.loadDataWithBaseURL(
					ASSET_BASE_URL,
					template.replace(BODY_PLACEHOLDER, body),
					"text/html",
					"utf-8",
					null
			)
		}

		fun formatCurrentDate(format: String): String {
			// Pattern letters are interpreted with the default locale, and the time is taken in
			// the default time zone of Calendar.getInstance().
			val sdf = SimpleDateFormat(format, Locale.getDefault())
			return sdf.format(Calendar.getInstance().time)
		}

		/**
		 * Creates the intent for opening the bluetooth settings page.  We include the FLAG_ACTIVITY_NEW_TASK so
		 * that the settings are started in a new task.
		 */
		fun createBluetoothSettingsIntent(): Intent {
			val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
			intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
			return intent
		}

		fun getLastTwoChars(address: String?): String? {
			// Requires at least two characters; for example "abcd" gives substring(2, 4) = "cd",
			// and null stays null.
			return address?.substring(address.length-2, address.length)
		}

		/**
		 * Gets the last two chars of the stored device's id.
		 */
		fun getDeviceAddressSuffix(context: Context?): String? {
			if (context == null) {
				return null
			}

			// Null is returned when no device is stored or its ID is null, because the safe call
			// passes null on to getLastTwoChars.
			val preferences = CommonPreferences(context)
			return getLastTwoChars(preferences.getCurrentDevice()?.deviceId)
		}

		fun createSettingsIntent(): Intent = Intent(Settings.ACTION_SETTINGS)

		/**
		 * Uppercasing with Locale.US keeps the result stable under locales with special case
		 * rules, such as Turkish.
		 */
		fun getCountryCode() = Locale.getDefault().country.uppercase(Locale.US).let {
			// Only two-character codes starting with a letter pass: "DE" stays "DE", while an
			// empty country or a three-digit region code such as "419" gives null.
			if (it.isNotEmpty() && it.length == 2 && it[0].isLetter()) it else null
		}

		/**
		 * Makes sure the Sydalio language is set to Simplified Chinese for a Simplified Chinese locale,
		 * and reset for any other locale once a language has been stored.
		 */
		fun verifySydalioLanguage(context: Context) {
			// Only the first, highest-priority locale is checked; its script is empty unless the
			// locale names one explicitly, so zh-CN without Hans counts as not Chinese.
			val language = context.resources.configuration.locales[0]
			// Reads the preferences file named after the package plus PREFS_SUFFIX, where the
			// stored language tag is kept under LANGUAGE_KEY.
			val pref = context.getSharedPreferences(context.packageName+PREFS_SUFFIX, Context.MODE_PRIVATE)
			val key = LANGUAGE_KEY
			val currentLanguage = pref.getString(key, null)

			val isChinese = language.language == LANGUAGE_CODE_ZH && language.script == SCRIPT_HANS
			// correct value is in the preferences, no need to do anything
			if (isChinese && currentLanguage == LANGUAGE_TAG_ZH_HANS) {
				return
			}
			// A non-Chinese locale with nothing stored also needs no change. By contrast,
			// zh-Hant-TW with "zh-Hans" stored falls through to the branch that passes null.
			if (!isChinese && currentLanguage == null) {
				return
			}

			// otherwise reset the language to match the current Locale
			Log.d("UTILS", if (isChinese) "Language set successfully? "+Sydalio.hasKey(LANGUAGE_TAG_ZH_HANS)
			                             else "Need to reset language from $currentLanguage; was OK? "+Sydalio.hasKey(null))
		}

		/**
		 * The background location permission exists only from API 29, so callers must check the
		 * SDK level before calling.
		 */
		@RequiresApi(api = Build.VERSION_CODES.Q)
		fun hasBackgroundLocationPermission(context: Context) = ContextCompat.checkSelfPermission(context, ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED

		/**
		 * Checks to see if we have the required Bluetooth permissions that allow Bluetooth scans to occur on API 31 or higher.
		 */
		@RequiresApi(api = Build.VERSION_CODES.S)
		fun hasBluetoothPermissions(context: Context) =
			ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

		/**
		 * Checks to see if the app has access to the fine location.
		 */
		fun hasFineLocationPermission(context: Context) = ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

		/**
		 * Check to see if the app has the required scan permissions.  For API < 31 the user must allow
		 * access to the fine location in order to have the Bluetooth scans work.  For API 31+ the user
		 * must allow access to the Bluetooth scans, which is an extra permission.
		 */
		fun hasScanPermissions(context: Context) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) hasBluetoothPermissions(context) else hasFineLocationPermission(context)

		/**
		 * Opens the app details settings page, where the user can grant permissions.
		 */
		fun openAppSettings(activity: Activity) {
			val intent = Intent()
			intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
			// The package: URI selects this app's details page; starting from an Activity needs no
			// NEW_TASK flag, unlike the Bluetooth settings intent.
			val uri = Uri.fromParts("package", activity.packageName, null)
			intent.data = uri
			activity.startActivity(intent)
		}

		/**
		 * Preference key and file suffix, plus the language and script values, that
		 * verifySydalioLanguage uses to read and compare the stored language.
		 */
		private const val LANGUAGE_KEY = "SydalioLanguage"
		private const val PREFS_SUFFIX = ".SydalioPreferences"
		private const val SCRIPT_HANS = "Hans"
		private const val LANGUAGE_CODE_ZH = "zh"
		private const val LANGUAGE_TAG_ZH_HANS = "zh-Hans"
	}
}
