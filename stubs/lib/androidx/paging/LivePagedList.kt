/*
 * Stand-in for the toLiveData extension of androidx.paging:paging-runtime-ktx (not served here):
 * builds the paged list LiveData with paging-runtime's own LivePagedListBuilder.
 */
package androidx.paging

import androidx.lifecycle.LiveData

fun <Key : Any, Value : Any> DataSource.Factory<Key, Value>.toLiveData(pageSize: Int): LiveData<PagedList<Value>> =
    LivePagedListBuilder(this, pageSize).build()
