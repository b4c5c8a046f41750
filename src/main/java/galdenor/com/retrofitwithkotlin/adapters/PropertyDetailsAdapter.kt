/*
 * Shows one property's details as a mixed list of rows. setItems takes a list of models of
 * different classes. getItemViewType turns each element's runtime class into a TYPE_ constant, and
 * onCreateViewHolder inflates the layout and holder for that constant. onBindViewHolder then casts
 * the element back and calls that holder's bind. The three dispatches have to stay in step, so a
 * new model class needs a constant, an inflate branch and a bind branch. Facts and amenities share
 * one row layout, and the photos header also handles phone, email and favorite buttons.
 */
package galdenor.com.retrofitwithkotlin.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.ca.carealestate.R
import com.ca.carealestate.adapters.SliderImagesAdapter
import com.ca.carealestate.managers.FavoritesManager
import com.ca.carealestate.models.Amenity
import com.ca.carealestate.models.BigHeaderModel
import com.ca.carealestate.models.Fact
import com.ca.carealestate.models.ImagesModel
import com.ca.carealestate.models.SectionHeaderModel
import com.ca.carealestate.utils.Utils
import com.smarteist.autoimageslider.SliderView

/**
 * The activity is kept so the photo header's buttons can pass it to the Utils call and email
 * helpers.
 */
class PropertyDetailsAdapter(private val activity: AppCompatActivity) :
    RecyclerView.Adapter<PropertyDetailsAdapter.BaseViewHolder<*>>() {

    /**
     * These ids only need to be distinct. getItemViewType produces them and onCreateViewHolder
     * consumes them, and RecyclerView recycles holders only within the same id.
     */
    companion object {
        private const val TYPE_PHOTOS = 0
        private const val TYPE_BIG_HEADER = 1
        private const val TYPE_SECTION_HEADER = 2
        private const val TYPE_FACT = 3
        private const val TYPE_AMENITY = 4
        private const val TYPE_TEXT = 5
    }

    /**
     * The list starts empty, so getItemCount returns 0 until setItems is called.
     */
    private var adapterDataList: List<Any> = emptyList()

    override fun getItemCount(): Int {
        return adapterDataList.size
    }

    /**
     * notifyDataSetChanged rebinds every visible row, because no change is worked out per item.
     */
    fun setItems(items: ArrayList<Any>) {
        adapterDataList = items
        notifyDataSetChanged()
    }

    /**
     * The in-projection makes the holder type BaseViewHolder<*>, which cannot accept a bind
     * argument. For that reason onBindViewHolder first narrows the holder to a concrete subclass.
     */
    abstract class BaseViewHolder<in T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }

    inner class PhotosHeaderViewHolder(itemView: View) :
        BaseViewHolder<ImagesModel>(itemView) {
        override fun bind(item: ImagesModel) {
            // A new slider adapter is built on every bind and filled from item.images.
            val adapter = SliderImagesAdapter()
            adapter.replaceItems(item.images)
            itemView.findViewById<SliderView>(R.id.imageSlider).setSliderAdapter(adapter)

            itemView.findViewById<SliderView>(R.id.imageSlider).setOnClickListener {
                print(it)
            }
            itemView.findViewById<ImageButton>(R.id.phoneButton).setOnClickListener {
                Utils.callPhone(activity)
            }
            itemView.findViewById<ImageButton>(R.id.emailButton).setOnClickListener {
                Utils.email(activity)
            }
            // The icon is set right away, so a rebound header shows this property's state rather
            // than the previous one.
            refreshFavorites(item)

            // The button toggles membership: a favorite is removed and anything else is added.
            // refreshFavorites then reads isFavorite again, so the icon follows whatever state
            // FavoritesManager leaves on the property.
            itemView.findViewById<ImageButton>(R.id.favoritesImageButton).setOnClickListener {
                if (item.property.isFavorite) {
                    FavoritesManager.removeFromFavorites(item.property)
                } else {
                    FavoritesManager.addToFavorites(item.property)
                }
                refreshFavorites(item)
            }
        }

        /**
         * A favorite shows heart_filled; any other property shows the outline heart.
         */
        fun refreshFavorites(item: ImagesModel) {
            if (item.property.isFavorite) {
                itemView.findViewById<ImageButton>(R.id.favoritesImageButton)
                    .setImageResource(R.mipmap.heart_filled)
            } else {
                itemView.findViewById<ImageButton>(R.id.favoritesImageButton)
                    .setImageResource(R.mipmap.heart)
            }
        }
    }

    inner class BigHeaderViewHolder(itemView: View) :
        BaseViewHolder<BigHeaderModel>(itemView) {
        override fun bind(item: BigHeaderModel) {
            itemView.findViewById<TextView>(R.id.headerNameTextView).text = item.value
        }
    }

    inner class TitleViewHolder(itemView: View) :
        BaseViewHolder<String>(itemView) {
        override fun bind(item: String) {
            itemView.findViewById<TextView>(R.id.titleNameTextView).text = item
        }
    }

    inner class SectionHeaderViewHolder(itemView: View) :
        BaseViewHolder<SectionHeaderModel>(itemView) {
        override fun bind(item: SectionHeaderModel) {
            itemView.findViewById<TextView>(R.id.headerNameTextView).text = item.value
        }
    }

    inner class AmenityViewHolder(itemView: View) :
        BaseViewHolder<Amenity>(itemView) {
        /**
         * Both visibilities are set because the layout is shared with FactViewHolder. An amenity
         * shows the check icon and hides the value text.
         */
        override fun bind(item: Amenity) {
            itemView.findViewById<TextView>(R.id.amenityValueTextView).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.checkImageView).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.amenityNameTextView).text = item.name
        }
    }

    inner class FactViewHolder(itemView: View) :
        BaseViewHolder<Fact>(itemView) {
        /**
         * A fact reverses the amenity setup: it shows the value text beside the name and hides the
         * check icon.
         */
        override fun bind(item: Fact) {
            itemView.findViewById<TextView>(R.id.amenityValueTextView).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.checkImageView).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.amenityNameTextView).text = item.name
            itemView.findViewById<TextView>(R.id.amenityValueTextView).text = item.value
        }
    }

    /**
     * For example, viewType 3 (TYPE_FACT) inflates property_detail_amenity and returns a
     * FactViewHolder. Any number outside 0 to 5 throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // This val is assigned exactly once, inside whichever branch matches.
        val itemView: View
        return when (viewType) {
            TYPE_PHOTOS -> {
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.property_detail_photos_slider, parent, false)
                PhotosHeaderViewHolder(itemView)
            }
            TYPE_BIG_HEADER -> {
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.property_detail_big_header, parent, false)
                BigHeaderViewHolder(itemView)
            }
            TYPE_SECTION_HEADER -> {
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.property_detail_section_header, parent, false)
                SectionHeaderViewHolder(itemView)
            }
            TYPE_FACT -> {
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.property_detail_amenity, parent, false)
                FactViewHolder(itemView)
            }
            TYPE_AMENITY -> {
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.property_detail_amenity, parent, false)
                AmenityViewHolder(itemView)
            }
            TYPE_TEXT -> {
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.property_detail_title, parent, false)
                TitleViewHolder(itemView)
            }
            else -> {
                throw IllegalArgumentException("Invalid view type")
            }
        }

    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(
        holder: BaseViewHolder<*>,
        position: Int
    ) {
        val o = adapterDataList[position]
        // The casts hold because the holder was chosen from the same element's class. For example,
        // a Fact at some position gives type 3, which gives a FactViewHolder, which casts the
        // element to Fact.
        when (holder) {
            is PhotosHeaderViewHolder -> {
                holder.bind(o as ImagesModel)
            }
            is BigHeaderViewHolder -> {
                holder.bind(o as BigHeaderModel)
            }
            is TitleViewHolder -> {
                holder.bind(o as String)
            }
            is SectionHeaderViewHolder -> {
                holder.bind(o as SectionHeaderModel)
            }
            is AmenityViewHolder -> {
                holder.bind(o as Amenity)
            }
            is FactViewHolder -> {
                holder.bind(o as Fact)
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * The first matching is-check wins. An element of any other class throws, with its position in
     * the message: an Int at position 4 gives "Invalid type of data 4".
     */
    override fun getItemViewType(position: Int): Int {
        return when (adapterDataList[position]) {
            is ImagesModel -> {
                TYPE_PHOTOS
            }
            is BigHeaderModel -> {
                TYPE_BIG_HEADER
            }
            is SectionHeaderModel -> {
                TYPE_SECTION_HEADER
            }
            is Amenity -> {
                TYPE_AMENITY
            }
            is Fact -> {
                TYPE_FACT
            }
            is String -> {
                TYPE_TEXT
            }
            else -> {
                throw IllegalArgumentException("Invalid type of data $position")
            }
        }
    }
}
