package com.ca.carealestate.ui.properties

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page once the last item comes into view, unless a page is loading or the last
 * page was reached. A GridLayoutManager is a LinearLayoutManager, so both lists use it.
 */
abstract class PaginationScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    abstract val isLastPage: Boolean

    abstract val isLoading: Boolean

    abstract fun loadMoreItems()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        if (!isLoading && !isLastPage && lastVisibleItemPosition >= 0 && lastVisibleItemPosition == layoutManager.itemCount - 1) {
            loadMoreItems()
        }
    }
}
