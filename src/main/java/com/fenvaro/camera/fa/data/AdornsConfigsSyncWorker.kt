/*
 * Downloads the adorn group list as JSON, alternating between two hosts by attempt number, and
 * merges it into the local database through AdornDao. doWork parses the body with Moshi into
 * AdornGroup objects. It then calls syncGroups for the groups, syncAllGroupAdorns for each group's
 * children and finally purgeDeletedAdorns, in that order, before setting pref_adorns_config_synced
 * to true. Both sync methods follow one scheme: a DiffUtil diff keyed on id, where an item counts
 * as changed only when its new dateModified is later. New items are inserted, changed ones
 * updated, and vanished ones updated with isRemoveLater set rather than deleted.
 */
package com.fenvaro.camera.fa.data

import common.StorageUtils
import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.startup.AppInitializer
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.camera.fa.startup.PrefsDataStoreInitializer
import com.fenvaro.photos.selrolia.DiffHelper
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import java.lang.reflect.ParameterizedType
import okhttp3.OkHttpClient
import okhttp3.Request

class AdornsConfigsSyncWorker(appContext: Context,
                              workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    companion object {
        const val TAG = "AdornsConfigsSyncWorker"
        const val URL_ADORNS_GROUPS =
            "https://cdn-primary.example/facamera/adorns/adorn_groups.json"
        const val URL_ADORNS_GROUPS_ALI =
            "https://cdn-mirror.example/facamera/adorns/adorn_groups.json"
    }

    /**
     * Goes through every local adorn, calls clear on each downloaded one and writes the whole list
     * back with replaceAdorns. The group list is read before that and reinserted afterwards, and
     * each step is skipped when its list is null or empty.
     */
    private fun purgeDeletedAdorns(adornDao: AdornDao) {
        // 清理已下载的本地adorn，再写回adorn和分组
        val groups = adornDao.getAllAdornGroups()
        val adults = adornDao.getLocalAdorns()
        if (adults != null && adults.isNotEmpty()) {
            for (adorn in adults) {
                if (adorn.isDownloaded) {
                    adorn.clear(applicationContext)
                }
            }
            adornDao.replaceAdorns(adults)
        }
        if (groups != null && groups.isNotEmpty()) {
            adornDao.insertAdornGroups(groups)
        }
    }

    /**
     * Merges the fetched groups into the stored ones. When the table is empty, every group is
     * inserted as is. Otherwise the diff sorts entries into three lists, which are written only
     * after dispatch ends, so no DAO call runs inside the callbacks.
     */
    private fun syncGroups(adornDao: AdornDao, newGroups: List<AdornGroup>) {
        val oldGroups = adornDao.getAdornGroups()
        if (oldGroups.isEmpty()) {
            adornDao.insertAdornGroups(newGroups)
        } else {
            val insertedList = arrayListOf<AdornGroup>()
            val changedList = arrayListOf<AdornGroup>()
            val movedList = arrayListOf<AdornGroup>()
            DiffHelper.dispatchDiff(oldGroups, newGroups, object : DiffUtil.ItemCallback<AdornGroup>() {
                override fun areContentsTheSame(oldItem: AdornGroup, newItem: AdornGroup): Boolean {
                    // An id match with an equal or older dateModified counts as unchanged. For
                    // example, old 100 and new 120 yields onChanged, while new 90 yields nothing.
                    return newItem.dateModified <= oldItem.dateModified
                }

                override fun areItemsTheSame(oldItem: AdornGroup, newItem: AdornGroup): Boolean {
                    return oldItem.id == newItem.id
                }
            }, object : ListUpdateCallback {
                // The steps run from the end of the list, so the items from a position on are
                // already the new list's last ones; size tracks the list's length meanwhile.
                private var size = oldGroups.size

                // Moves are ignored; no list receives an entry for them.
                override fun onMoved(i: Int, i1: Int) {
                }

                // Collects the i1 new entries that now stand at i, in callback order.
                override fun onInserted(i: Int, i1: Int) {
                    size += i1
                    // start maps the position in the partly updated list back to newGroups. For
                    // example, old [a,b,c] and new [a,b,c,d] give onInserted(3,1): size goes to 4
                    // and start = 4 - 4 + 3 = 3, which picks d.
                    val start = newGroups.size - size + i
                    insertedList.addAll(
                        insertedList.size,
                        newGroups.subList(start, start + i1)
                    )
                }

                // The entries before i are still the old list's, so i indexes oldGroups.
                override fun onRemoved(i: Int, i1: Int) {
                    size -= i1
                    movedList.addAll(movedList.size, oldGroups.subList(i, i + i1))
                }

                override fun onChanged(i: Int, i1: Int, o: Any?) {
                    // Uses the same mapping without touching size, since a change keeps the
                    // length. With old [a,b,c] and new [a,b2,c,d], size is 4 after the insert at
                    // 3, and onChanged(1,1) gives start = 4 - 4 + 1 = 1, which picks b2.
                    val start = newGroups.size - size + i
                    changedList.addAll(
                        changedList.size,
                        newGroups.subList(start, start + i1)
                    )
                }
            })
            // These old entries get isRemoveLater = true and join changedList, so they go through the
            // same DAO call as the changed ones.
            if (movedList.isNotEmpty()) {
                for (adornGroup in movedList) {
                    adornGroup.isRemoveLater = true
                }
                changedList.addAll(changedList.size, movedList)
            }
            if (changedList.isNotEmpty()) {
                adornDao.updateAdornGroups(changedList)
            }
            if (insertedList.isNotEmpty()) {
                adornDao.insertAdornGroups(insertedList)
            }
        }
    }

    private fun syncAllGroupAdorns(adornDao: AdornDao, groups: List<AdornGroup>) {
        for (adornGroup in groups) {
            syncGroupAdorns(adornDao, adornGroup)
        }
    }

    /**
     * Applies the diff scheme of syncGroups to one group's children, compared against the adorns
     * stored under group.id. A group whose children are null is skipped, so its stored adorns stay
     * untouched. New adorns go through replaceAdorns rather than an insert call.
     */
    private fun syncGroupAdorns(adornDao: AdornDao, group: AdornGroup) {
        val groupChildren = group.children
        if (groupChildren != null) {
            val oldAdorns = adornDao.getAdornsByGroup(group.id)
            if (oldAdorns.isEmpty()) {
                // 分组下还未有adorn子项，添加进数据库
                adornDao.replaceAdorns(groupChildren)
            } else {
                val insertedList = arrayListOf<Adorn>()
                val changedList = arrayListOf<Adorn>()
                val movedList = arrayListOf<Adorn>()
                DiffHelper.dispatchDiff(oldAdorns, groupChildren, object : DiffUtil.ItemCallback<Adorn>() {
                    override fun areContentsTheSame(oldItem: Adorn, newItem: Adorn): Boolean {
                        return newItem.dateModified <= oldItem.dateModified
                    }

                    override fun areItemsTheSame(oldItem: Adorn, newItem: Adorn): Boolean {
                        return oldItem.id == newItem.id
                    }
                }, object : ListUpdateCallback {
                    // As in syncGroups: the items from a position on are already the new ones.
                    private var size = oldAdorns.size

                    override fun onMoved(i: Int, i1: Int) {
                    }

                    override fun onInserted(i: Int, i1: Int) {
                        size += i1
                        val start = groupChildren.size - size + i
                        insertedList.addAll(
                            insertedList.size,
                            groupChildren.subList(start, start + i1)
                        )
                    }

                    override fun onRemoved(i: Int, i1: Int) {
                        size -= i1
                        movedList.addAll(movedList.size, oldAdorns.subList(i, i + i1))
                    }

                    override fun onChanged(i: Int, i1: Int, o: Any?) {
                        val start = groupChildren.size - size + i
                        changedList.addAll(
                            changedList.size,
                            groupChildren.subList(start, start + i1)
                        )
                    }
                })
                if (movedList.isNotEmpty()) {
                    for (adorn in movedList) {
                        adorn.isRemoveLater = true
                    }
                    changedList.addAll(changedList.size, movedList)
                }
                if (changedList.isNotEmpty()) {
                    adornDao.updateAdorns(changedList)
                }
                if (insertedList.isNotEmpty()) {
                    adornDao.replaceAdorns(insertedList)
                }
            }
        }
    }

    override fun doWork(): Result {
        val okHttpClient = OkHttpClient()
        val requestUrl =
            if (runAttemptCount % 2 == 0) {
                URL_ADORNS_GROUPS
            } else {
                URL_ADORNS_GROUPS_ALI
            }
        val request = Request.Builder().url(StorageUtils.resolveUrl(requestUrl)).build()
        // A connection or I/O error while executing asks WorkManager to retry, which reaches the
        // other host next time.
        var call = try {
            okHttpClient.newCall(request).execute()
        } catch (e: Exception) {
            return Result.retry()
        }
        try {
            // use closes the response on every path. Because use is inline, the returns inside the
            // lambda leave doWork directly.
            call.use { response ->
                if (!response.isSuccessful) {
                    return Result.retry()
                }
                val body = response.body ?: return Result.retry()
                val moshi = Moshi.Builder()
                    .add(adapters.AdapterFactory())
                    .build()
                // Moshi needs the element type spelled out as List<AdornGroup> to decode a
                // top-level JSON array.
                val listParameterizedType: ParameterizedType =
                    Types.newParameterizedType(
                        List::class.java,
                        AdornGroup::class.java
                    )
                val adapter = moshi.adapter<List<AdornGroup>>(listParameterizedType)
                try {
                    val groups = adapter.fromJson(body.string())
                    // A body that decodes to JSON null yields a null list and a retry.
                    if (groups != null) {
                        val adornDao =
                            applicationContext.faCameraDb.adornDao()
                        // syncing with database
                        syncGroups(adornDao, groups)
                        syncAllGroupAdorns(adornDao, groups)
                        // purge deleted groups & adorns
                        purgeDeletedAdorns(adornDao)
                        // The synced flag is written only after all three database steps return
                        // without throwing. AdornsVersionCheckWorker reads this flag to pick its
                        // result.
                        var mPrefs: WrapPreferenceDataStore =
                            AppInitializer.getInstance(applicationContext)
                                .initializeComponent(PrefsDataStoreInitializer::class.java)
                        mPrefs.putBoolean(
                            "pref_adorns_config_synced",
                            true
                        )
                    } else {
                        return Result.retry()
                    }
                } catch (e: IOException) {
                    // Read errors and malformed JSON are only logged. The method still falls
                    // through to success, so no retry follows and the flag is not written.
                    Log.e(TAG, "" + e.message)
                } catch (e: JsonDataException) {
                    Log.e(TAG, "" + e.message)
                }
                return Result.success()
            }
        } catch (e: Exception) {
            // Any other exception, including one thrown by the DAO calls, ends in a retry.
            return Result.retry()
        }
    }
}
