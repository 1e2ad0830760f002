/*
 * Process-wide singleton that shares an integer count through observable LiveData.
 */
package album

import androidx.lifecycle.MutableLiveData

object CountHolder {
    val countLiveData: MutableLiveData<Int> = MutableLiveData()
}
