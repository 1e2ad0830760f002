/*
 * Holds one search hit: a title, the searched text, a stored count, a media list and optional
 * date, place and label fields. type() sorts the hit into a kind by which fields are set,
 * highlightedTitle() colours the searched text in the title, and compareTo() orders hits by stored
 * count. Eleven fields go through a Parcel in one fixed order; the media list is not among them,
 * so a result rebuilt from a Parcel starts with an empty list.
 */
package com.fenvaro.photos.gallery.data.bean

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.os.Parcel
import java.util.Locale
import android.os.Parcelable

class SearchResult(
    private var mYear: String? = null,
    private var mMonth: String? = null,
    private var mCount: Int = 0,
    private val mList: MutableList<MediaItem> = ArrayList(),
    private var mAddress: String? = null,
    private var mAdmin: String? = null,
    private var mLocality: String? = null,
    private var mThoroughfare: String? = null,
    private var mCountryName: String? = null,
    private var mTitle: String? = null,
    private var mSearchText: String? = null,
    private var mLabel: String? = null
) : Comparable<SearchResult>, Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * every later field.
     */
    constructor(parcel: Parcel) : this() {
        mYear = parcel.readString()
        mMonth = parcel.readString()
        mCount = parcel.readInt()
        mAddress = parcel.readString()
        mAdmin = parcel.readString()
        mLocality = parcel.readString()
        mThoroughfare = parcel.readString()
        mCountryName = parcel.readString()
        mTitle = parcel.readString()
        mSearchText = parcel.readString()
        mLabel = parcel.readString()
    }

    fun title(): String? = mTitle

    fun searchText(): String? = mSearchText

    /**
     * mCount is stored as given, not derived from mList, so it can differ from mediaItems().size.
     */
    fun count(): Int = mCount

    fun mediaItems(): List<MediaItem> = mList

    /**
     * Counts by runtime type; an item that is neither ImageItem nor VideoItem adds to neither
     * photoCount nor videoCount.
     */
    fun photoCount(): Int = mList.count { it is ImageItem }

    fun videoCount(): Int = mList.count { it is VideoItem }

    /** What the result was found by: 1 a label, 2 a place, 0 anything else (name, album, date). */
    fun type(): Int = when {
        // A label wins over place fields, so a result with both mLabel and mLocality is type 1;
        // mAdmin or mThoroughfare alone never makes it type 2.
        mLabel != null -> 1
        mLocality != null || mAddress != null || mCountryName != null -> 2
        else -> 0
    }

    /** The title with each occurrence of the searched text drawn in [color]. */
    fun highlightedTitle(color: Int): CharSequence {
        val title = mTitle ?: return ""
        val key = mSearchText
        if (key.isNullOrEmpty()) return title
        val text = SpannableString(title)
        // Both sides are lowercased with Locale.ROOT so matching ignores case while spans land on
        // the original title; e.g. title "Beach at beach" with key "BEACH" gets spans 0–5 and
        // 9–14.
        val lower = title.lowercase(Locale.ROOT)
        val lowerKey = key.lowercase(Locale.ROOT)
        var start = lower.indexOf(lowerKey)
        while (start >= 0) {
            text.setSpan(ForegroundColorSpan(color), start, start + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The next search starts past the end of the match, so matches never overlap: title
            // "aaa" with key "aa" highlights only 0–2.
            start = lower.indexOf(lowerKey, start + key.length)
        }
        return text
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mYear)
        parcel.writeString(mMonth)
        parcel.writeInt(mCount)
        parcel.writeString(mAddress)
        parcel.writeString(mAdmin)
        parcel.writeString(mLocality)
        parcel.writeString(mThoroughfare)
        parcel.writeString(mCountryName)
        parcel.writeString(mTitle)
        parcel.writeString(mSearchText)
        parcel.writeString(mLabel)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Sorted by count, highest first
    override fun compareTo(other: SearchResult): Int {
        // Arguments are swapped to sort descending: with 5 here and 3 in other, 3.compareTo(5) is
        // negative, so this result comes first.
        return other.mCount.compareTo(mCount)
    }

    /**
     * Kotlin exposes this companion as the static CREATOR field that Android looks up when
     * rebuilding a SearchResult from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SearchResult> {
        override fun createFromParcel(parcel: Parcel): SearchResult {
            return SearchResult(parcel)
        }

        override fun newArray(size: Int): Array<SearchResult?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchResult) return false
        if (mYear != other.mYear) return false
        if (mMonth != other.mMonth) return false
        if (mCount != other.mCount) return false
        if (mList != other.mList) return false
        if (mAddress != other.mAddress) return false
        if (mAdmin != other.mAdmin) return false
        if (mLocality != other.mLocality) return false
        if (mThoroughfare != other.mThoroughfare) return false
        if (mCountryName != other.mCountryName) return false
        if (mTitle != other.mTitle) return false
        if (mSearchText != other.mSearchText) return false
        if (mLabel != other.mLabel) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same twelve fields as equals, including the list, so equal results hash alike;
        // a null field adds 0 and each step multiplies by 31 first.
        var result = mYear?.hashCode() ?: 0
        result = 31 * result + (mMonth?.hashCode() ?: 0)
        result = 31 * result + mCount
        result = 31 * result + mList.hashCode()
        result = 31 * result + (mAddress?.hashCode() ?: 0)
        result = 31 * result + (mAdmin?.hashCode() ?: 0)
        result = 31 * result + (mLocality?.hashCode() ?: 0)
        result = 31 * result + (mThoroughfare?.hashCode() ?: 0)
        result = 31 * result + (mCountryName?.hashCode() ?: 0)
        result = 31 * result + (mTitle?.hashCode() ?: 0)
        result = 31 * result + (mSearchText?.hashCode() ?: 0)
        result = 31 * result + (mLabel?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SearchResult(mYear=$mYear, mMonth=$mMonth, mCount=$mCount, mList=$mList, mAddress=$mAddress, mAdmin=$mAdmin, mLocality=$mLocality, mThoroughfare=$mThoroughfare, mCountryName=$mCountryName, mTitle=$mTitle, mSearchText=$mSearchText, mLabel=$mLabel)"
    }


}
