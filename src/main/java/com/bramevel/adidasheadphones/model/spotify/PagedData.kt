/*
 * Bundles what getData returns: paged items, a fetching-state stream and an action that reloads
 * from scratch.
 */
package com.bramevel.adidasheadphones.model.spotify

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

class PagedData<T>(
    val pagedList: LiveData<PagedList<T>>,
    val fetchingState: LiveData<NetworkFetchingState>,
    val refresh: () -> Unit
)
