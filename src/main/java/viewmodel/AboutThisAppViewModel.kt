/*
 * The entries of the About This App screen: the terms and conditions and the open source licences
 * (pages of the settings graph), the brand's about-us web page and the app's version, which can be
 * copied.
 */
package viewmodel

import android.app.Application
import app.support.SupportUrls
import androidx.lifecycle.AndroidViewModel
import com.bramevel.adidasheadphones.BuildConfig
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.AboutThisAppFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.AboutThisAppItem
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.BrowserItem
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.InfoItem
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.NavigationItem

class AboutThisAppViewModel(application: Application) : AndroidViewModel(application) {

    fun getAboutItems(): ArrayList<AboutThisAppItem> {
        val context = getApplication<Application>()
        return arrayListOf(
            NavigationItem(context.getString(R.string.terms_conditions_title_uc), AboutThisAppFragmentDirections.actionToTermsConditions()),
            NavigationItem(context.getString(R.string.free_and_open_source_software_title_uc), AboutThisAppFragmentDirections.actionToFossSettings()),
            BrowserItem(context.getString(R.string.settings_about_us_uc), SupportUrls.BASE_URL),
            InfoItem(context.getString(R.string.about_this_app_version_uc), BuildConfig.VERSION_NAME, allowCopy = true),
        )
    }
}
