/*
 * The keyword lives in the arguments. onViewCreated observes the activity-wide searchResults,
 * copies each list into results, which the adapter shares, and then starts the search for the
 * stored keyword. setSearchText swaps the keyword and searches only if the view already exists. A
 * tap stores the chosen result in the view model before SearchResultFragment is added on top.
 */
package com.fenvaro.photos.gallery.common.lib.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.ItemClickListener
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.SearchResult

/**
 * The results of one search: the view model's [GalleryViewModel.search] groups the matching
 * items by album, one row each. A tap opens that result's items ([SearchResultFragment], fed by
 * [GalleryViewModel.getClickSearchResultItem]) over the list.
 */
class SearchFragment2 : Fragment() {
    companion object {
        /**
         * Copies the caller's bundle, or starts from an empty one for null, and adds the keyword.
         */
        fun newInstance(bundle: Bundle?, keyword: String): SearchFragment2 {
            return SearchFragment2().apply {
                arguments = Bundle(bundle ?: Bundle()).apply { putString(KEY_KEYWORD, keyword) }
            }
        }

        private const val KEY_KEYWORD = "key-search-keyword"
    }

    private val viewModel: GalleryViewModel by activityViewModels()
    /**
     * The adapter holds this same list, so the observer clears and refills it in place and then
     * notifies the adapter.
     */
    private val results = ArrayList<SearchResult>()
    private lateinit var adapter: SearchResultAdapter
    private lateinit var emptyView: TextView

    private val itemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // Positions outside the current results, for example from a tap during a refresh, are
            // ignored.
            if (position !in results.indices) return
            // Done before the transaction so the view model already holds this result when
            // SearchResultFragment reads it.
            viewModel.getClickSearchResultItem(results[position])
            // Added over this list, not replacing it, and put on the back stack, so Back returns
            // to these results.
            parentFragmentManager.beginTransaction()
                .add(
                    R.id.fragment_container,
                    SearchResultFragment.newInstance(arguments),
                    SearchResultFragment::class.qualifiedName
                )
                .addToBackStack(null)
                .commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.search_result_fragment, container, false).apply {
        // Keeps clicks from reaching the search page underneath.
        setOnClickListener { }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = view.findViewById(R.id.search_empty)
        adapter = SearchResultAdapter(layoutInflater, results, itemClickListener)
        view.findViewById<RecyclerView>(R.id.search_result_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SearchFragment2.adapter
        }
        // Because the view model is shared with the activity, an earlier search's results appear
        // at once until the new ones arrive.
        viewModel.searchResults.observe(viewLifecycleOwner) { list ->
            results.clear()
            results.addAll(list)
            adapter.notifyDataSetChanged()
            emptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
        // A missing or empty keyword starts no search.
        search(arguments?.getString(KEY_KEYWORD).orEmpty())
    }

    /** Searches again, for [keyword], in place of the shown results. */
    fun setSearchText(keyword: String) {
        // Stored in the arguments so a view created later still searches for the latest keyword.
        arguments = Bundle(arguments ?: Bundle()).apply { putString(KEY_KEYWORD, keyword) }
        // Before the view exists, only the argument changes, and onViewCreated runs the search
        // later.
        if (view != null) search(keyword)
    }

    private fun search(keyword: String) {
        if (keyword.isNotEmpty()) viewModel.search(keyword)
    }
}
