/*
 * Lists the kinds of app connection, of which there is one, SPOTIFY.
 */
package com.bramevel.adidasheadphones.model.settings.appconnections

enum class ConnectionsType {
	SPOTIFY
}
