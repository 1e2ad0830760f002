/*
 * Runs the search screen: a search box above a container that first holds a TimeLocationFragment
 * and, once a query is submitted, a SearchFragment2 added through the parent fragment manager. The
 * IME search key trims the text into searchKeyword and either adds the result fragment or passes
 * the keyword to the one already shown. Lifecycle callbacks keep showResult and resultFragment in
 * step with whether a SearchFragment2 is resumed or detached. showResult is saved so the result
 * fragment can be found again after recreation.
 */
package com.fenvaro.photos.gallery.common.lib.ui.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.ui.time.TimeLocationDetailFragment
import com.fenvaro.photos.gallery.common.lib.ui.time.TimeLocationFragment

class SearchFragment : Fragment(), View.OnClickListener {
    companion object FACTORY {
        fun newInstance(bundle: Bundle? = null): SearchFragment {
            return SearchFragment().also { fragment ->
                fragment.arguments = bundle
            }
        }
    }

    private lateinit var mSearchEdt: EditText
    private lateinit var mClearBtn: ImageButton
    /**
     * Set when a result fragment is added, or found again after a restore, and cleared by the
     * detach callback; null while no results are shown.
     */
    private var resultFragment: SearchFragment2? = null

    /**
     * True from the moment a SearchFragment2 resumes until it detaches; it decides between adding
     * a new result fragment and updating the current one.
     */
    private var showResult = false
    private var fullScreen = false

    private var searchKeyword: String = ""

    /**
     * Does nothing once the fragment has no context; the window token comes from the search box,
     * so the views must already be bound.
     */
    private fun hideKeyboard() {
        context?.let {
            val inputManager = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(mSearchEdt.windowToken, 0)
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // The clear button is visible only while the box holds text; a null sequence counts as
        // empty.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            mClearBtn.visibility = if (s?.isNotEmpty() == true) View.VISIBLE else View.GONE
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    private val editorActionListener = object : TextView.OnEditorActionListener {
        // Every search action is consumed, even with an empty box, and other actions return false
        // so they fall through; an entry of "  cat " becomes the keyword "cat".
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                v?.let {
                    if (it.text.isNotEmpty()) {
                        hideKeyboard()
                        searchKeyword = v.text.toString().trim()
                        showResultFragment()
                    }
                }
                return true
            }
            return false
        }

    }

    // Tracks whether the result fragment is currently shown.
    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        // A resumed TimeLocationDetailFragment hides the keyboard, and a resumed SearchFragment2
        // marks results as shown.
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)
            if (f is TimeLocationDetailFragment) {
                hideKeyboard()
            } else if (f is SearchFragment2) {
                showResult = true
            }
        }

        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            super.onFragmentDetached(fm, f)
            if (f is SearchFragment2) {
                showResult = false
                resultFragment = null
            }
        }
    }

    private fun showKeyboard() {
        // Focus is requested first because the input method only opens for the focused view.
        mSearchEdt.requestFocus()
        activity?.let {
            val inputManager = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputManager!!.showSoftInput(mSearchEdt, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * The first search adds a SearchFragment2 to the parent manager's container on the back stack,
     * so Back removes it; later searches made while it is shown only pass it the new keyword.
     */
    private fun showResultFragment() {
        if (!showResult) {
            resultFragment = SearchFragment2.newInstance(arguments, searchKeyword)
            parentFragmentManager.beginTransaction()
                .add(R.id.fragment_container, resultFragment!!, SearchFragment2::class.qualifiedName)
                .addToBackStack(null)
                .commit()
        } else {
            resultFragment?.setSearchText(searchKeyword)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Listens on both the activity's manager and this fragment's child manager; the false flag
        // leaves out nested managers.
        activity?.supportFragmentManager?.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
        childFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fullScreen = it.getBoolean("key-full-screen", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.search_fragment, container, false)
        initViews(view)
        view.fitsSystemWindows = !fullScreen
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a fresh creation adds the first TimeLocationFragment. After recreation the child
        // manager restores it, and the saved flag is used to link resultFragment again to the
        // restored SearchFragment2 in the parent manager.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(
                    R.id.fragment_container,
                    TimeLocationFragment.FACTORY.newInstance(arguments, false),
                    TimeLocationFragment::class.qualifiedName
                )
                .addToBackStack(null)
                .commit()
        } else {
            showResult = savedInstanceState.getBoolean("key-search-show-result", false)
            if (showResult) {
                for (fragment in parentFragmentManager.fragments) {
                    if (fragment is SearchFragment2) {
                        resultFragment = fragment
                    }
                }
            }
        }

        setupListeners()
        mSearchEdt.isFocusable = true
        // Posted so the keyboard request runs after the current layout pass, when the box can take
        // focus.
        mSearchEdt.post {
            showKeyboard()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("key-search-show-result", showResult)
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
        childFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
    }

    private fun initViews(view: View) {
        // Consume clicks on the root so they do not reach views underneath.
        view.setOnClickListener {  }
        mSearchEdt = view.findViewById(R.id.edt_search)
        mClearBtn = view.findViewById(R.id.btn_clear_search)
        mClearBtn.setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.btn_back_search).setOnClickListener(this)
    }

    private fun setupListeners() {
        mSearchEdt.addTextChangedListener(textWatcher)
        mSearchEdt.setOnEditorActionListener(editorActionListener)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_back_search -> {
                hideKeyboard()
                mSearchEdt.text.clear()
                mSearchEdt.clearFocus()
                searchKeyword = ""
                activity?.onBackPressed()
            }
            R.id.btn_clear_search -> {
                // Popping the top back stack entry removes the shown result fragment, and the
                // detach callback then resets showResult and resultFragment.
                if (showResult) {
                    parentFragmentManager.popBackStack()
                }
                mSearchEdt.text.clear()
                searchKeyword = ""
                showKeyboard()
            }
        }
    }
}
