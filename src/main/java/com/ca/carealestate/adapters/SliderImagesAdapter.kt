/*
 * Feeds a list of Media into an image slider. replaceItems swaps in a whole list and refreshes,
 * and getCount reports its size. Each bound page inflates photos_slider_item and hands its Media
 * to that page's CustomImageView.
 */
package com.ca.carealestate.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ca.carealestate.R
import com.ca.carealestate.models.Media
import com.ca.carealestate.views.CustomImageView
import com.smarteist.autoimageslider.SliderViewAdapter

class SliderImagesAdapter :
        SliderViewAdapter<SliderImagesAdapter.SliderAdapterViewHolder>() {

    private var items: ArrayList<Media> = ArrayList()

    /**
     * Stores the caller's list itself rather than a copy, then redraws every page.
     */
    fun replaceItems(items: ArrayList<Media>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.photos_slider_item, parent, false)
        return SliderAdapterViewHolder(inflate)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterViewHolder, position: Int) {

        val media = this.items[position]
        viewHolder.imageView.loadMedia(media)
    }

    inner class SliderAdapterViewHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * Assigned once in init, so it is ready before any bind reaches it.
         */
        lateinit var imageView: CustomImageView

        init {
            this.imageView = itemView.findViewById(R.id.sliderItemImageView)
        }
    }
}
