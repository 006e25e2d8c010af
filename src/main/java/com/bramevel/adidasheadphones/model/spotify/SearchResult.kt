/*
 * Common base that lets differently shaped search responses be read as MediaItem collections.
 */
package com.bramevel.adidasheadphones.model.spotify

abstract class SearchResult {
    abstract fun getItems(): Collection<MediaItem>?
}
