/*
 * Progress values the Spotify paging sources post while fetching data.
 */
package com.bramevel.adidasheadphones.model.spotify

enum class NetworkFetchingState {
	LOADING,
	LOADED,
	EMPTY,
	ERROR
}
