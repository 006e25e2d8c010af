/*
 * The callback UserSelectionRadioButton takes: told when the user, not code, checks the button.
 */
package listeners

fun interface UserSelectionListener {
    fun onUserSelection()
}
