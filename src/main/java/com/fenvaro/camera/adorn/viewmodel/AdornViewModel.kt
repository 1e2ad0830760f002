/*
 * Exposes adorn and adorn-group data from the app's Room database as LiveData that Room's
 * invalidation tracker recomputes whenever the listed tables change. Each getter wraps one private
 * query function that runs the DAO calls under runBlocking on the tracker's background thread. All
 * getters except hasHotAdorn build their LiveData on the first call and cache it in a field. The
 * group and adorn queries fill in display fields (children, dirName) before returning the list.
 * Deleting downloaded adorns runs on the IO dispatcher and writes the cleared download flag back
 * through the DAO.
 */
package com.fenvaro.camera.adorn.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenvaro.camera.fa.data.Adorn
import com.fenvaro.camera.fa.data.AdornGroup
import com.fenvaro.camera.fa.data.faCameraDb
import com.fenvaro.camera.adorn.utils.FileDeleter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.IOException

class AdornViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * DAO used by every query and by the delete path; the same database also supplies the
     * invalidation tracker used by the getters.
     */
    private val repository = application.faCameraDb
        .adornDao()

    private var _adornGroups: LiveData<List<AdornGroup>>? = null
    private var _defaultAdornGroups: LiveData<List<AdornGroup>>? = null
    private val adornsByGroup = mutableMapOf<Long, LiveData<List<Adorn>>>()
    private var adorns: LiveData<List<Adorn>>? = null
    private var hotAdorns: LiveData<List<Adorn>>? = null
    /**
     * Starts as a plain false holder; hasHotAdorn replaces it with a tracker-backed LiveData on
     * every call.
     */
    private var _hasHotAdorn: LiveData<Boolean> = MutableLiveData(false)

    @SuppressLint("RestrictedApi")
    fun getAdornGroups(): LiveData<List<AdornGroup>> {
        if (_adornGroups == null) {
            // Watches both tables because each group's children list is read from adorns; the true
            // flag makes each recompute run inside a transaction.
            _adornGroups = getApplication<Application>().faCameraDb.invalidationTracker.createLiveData(
                arrayOf("adorns", "adorns_groups"), true
            ) {
                queryAdornGroups()
            }
        }
        return _adornGroups!!
    }

    @SuppressLint("RestrictedApi")
    fun getDefaultAdornGroups(): LiveData<List<AdornGroup>> {
        if (_defaultAdornGroups == null) {
            // Only the groups table is watched here, since this query loads no children.
            _defaultAdornGroups = getApplication<Application>().faCameraDb.invalidationTracker.createLiveData(
                arrayOf("adorns_groups"), true
            ) {
                queryDefaultAdornGroups()
            }
        }
        return _defaultAdornGroups!!
    }

    /**
     * 结构化查询
     * 查询所有已下载Adorn
     */
    @SuppressLint("RestrictedApi")
    fun getDownLoadAdorn(): LiveData<List<Adorn>>? {
        if (adorns == null) {
            adorns = getApplication<Application>().faCameraDb.invalidationTracker.createLiveData(
                arrayOf("adorns"), true
            ) {
                queryDownLoadAdorn()
            }
        }
        return adorns
    }

    /**
     * 结构化查询
     * 查询所有Adorn
     */
    @SuppressLint("RestrictedApi")
    fun getHotAdorn(): LiveData<List<Adorn>>? {
        if (hotAdorns == null) {
            hotAdorns = getApplication<Application>().faCameraDb.invalidationTracker.createLiveData(
                arrayOf("adorns"), true
            ) {
                queryHotAdorn()
            }
        }
        return hotAdorns
    }

    @SuppressLint("RestrictedApi")
    fun hasHotAdorn(): LiveData<Boolean> {
        // Unlike the other getters this is not cached, so each call builds a new LiveData and
        // earlier observers keep the previous instance.
        _hasHotAdorn = getApplication<Application>().faCameraDb.invalidationTracker.createLiveData(
            arrayOf("adorns"), true
        ) {
            queryHasHotAdorn()
        }
        return _hasHotAdorn
    }

    /**
     * 删除本地下载的赚装饰贴纸文件及设置其下载状态
     */
    fun deletedLocalDownAdorn(downAdorn: List<Adorn>) {
        // The list is copied to an array before switching threads, so the loop iterates a fixed
        // snapshot.
        val tempCopyAdorns = downAdorn.toTypedArray()
        CoroutineScope(Dispatchers.IO).launch {
            if (tempCopyAdorns.isNotEmpty()) {
                for (adorn in tempCopyAdorns) {
                    // Adorns with a null icon url are skipped entirely and keep their downloaded
                    // state.
                    adorn.getIconUrl()?.let {
                        val file = File(it)
                        try {
                            FileDeleter.delete(file)
                        } catch (e: IOException) {
                            Log.e(
                                "deletedLocalDownAdorn",
                                "delete adorn icon(${adorn.title}) failed," + e.message
                            )
                        } finally {
                            // Runs in finally, so the adorn is marked not downloaded and written
                            // back even when FileDeleter threw IOException.
                            adorn.isDownloaded = false
                            repository.insertAdorns(adorn)
                        }
                    }
                }
            }
        }
    }

    private fun queryAdornGroups(): List<AdornGroup> {
        // runBlocking returns only after every launched child finishes, so each group in the
        // returned list already has its children and their dirName set.
        return runBlocking {
            val list = repository.getVisibleAdornGroups()
            list.forEach { group ->
                launch {
                    val listSub = repository.getAdornsByGroup(group.id)
                    listSub.forEach { adorn ->
                        adorn.dirName = group.name
                    }
                    group.children = listSub
                }
            }
            list
        }
    }

    private fun queryDefaultAdornGroups(): List<AdornGroup> {
        return runBlocking {
            repository.getVisibleAdornGroups()
        }
    }

    private fun queryDownLoadAdorn(): List<Adorn> {
        return runBlocking {
            val list = repository.getDownloadedAdorns()
            if (list.isNotEmpty()) {
                list.forEach { adorn ->
                    launch {
                        // Each adorn's group name is looked up in its own child coroutine;
                        // runBlocking waits for all of them before the list is returned.
                        adorn.dirName = repository.getGroupName(adorn.groupId)
                    }
                }
            }
            list
        }
    }

    private fun queryHotAdorn(): List<Adorn> {
        return runBlocking {
            val list = repository.getAdorns()
            if (list.isNotEmpty()) {
                list.forEach { adorn ->
                    launch {
                        adorn.dirName = repository.getGroupName(adorn.groupId)
                    }
                }
            }
            list
        }
    }

    private fun queryHasHotAdorn(): Boolean {
        return runBlocking {
            // Runs the same DAO call as queryHotAdorn but only uses whether the result is empty.
            repository.getAdorns().isNotEmpty()
        }
    }
}
