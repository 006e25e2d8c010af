/*
 * An about-screen entry of kind BROWSER holding a name and a Uri. The String constructor converts
 * the address with Uri.parse.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisApp

import android.net.Uri

data class BrowserItem(override val name: String, val url: Uri) : AboutThisAppItem() {
    override val type = AboutItemType.BROWSER

    constructor(name: String, url: String) : this(name, Uri.parse(url))
}
