/*
 * Process-wide singleton that shares the current SortManager through observable LiveData.
 */
package album

import androidx.lifecycle.MutableLiveData
import sort.SortManager

object SortHolder {
    val sortLiveData: MutableLiveData<SortManager> = MutableLiveData()
}
