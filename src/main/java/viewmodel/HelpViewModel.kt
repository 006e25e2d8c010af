/*
 * The headphones the help screen offers a user manual for: every supported model.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import com.bramevel.adidasheadphones.model.common.AdidasHeadphones

class HelpViewModel : ViewModel() {

    fun getAvailableHeadphones(): Array<AdidasHeadphones> = AdidasHeadphones.values()
}
