/*
 * Base adapter for property lists: it holds the shared items list and the view holder whose view
 * fields subclasses fill in. Subclasses override onCreateViewHolder to inflate their own layout
 * and assign the holder fields, and onBindViewHolder to copy one Property into them. This base
 * creates holders with no fields assigned and binds nothing, so it shows rows but no data. Clicks
 * reach the Listener given to the constructor.
 */
package galdenor.com.retrofitwithkotlin.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ca.carealestate.R
import com.ca.carealestate.models.Property
import com.ca.carealestate.views.CustomImageView
import kotlinx.android.extensions.LayoutContainer

open class PropertiesGeneralRecycleViewAdapter(private val listener:Listener): RecyclerView.Adapter<PropertiesGeneralRecycleViewAdapter.PropertyViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until replaceItems is called.
     */
    var items :  ArrayList<Property> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertiesGeneralRecycleViewAdapter.PropertyViewHolder {
        val view= LayoutInflater.from(parent.context).inflate(
            R.layout.property_list_item,parent,false)

        return PropertyViewHolder(view)
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws every row because no per-item
     * change is reported.
     */
    fun replaceItems(items: ArrayList<Property>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
       return items.size
    }

    override fun onBindViewHolder(holder: PropertiesGeneralRecycleViewAdapter.PropertyViewHolder, position: Int) {  }

    /**
     * Fields are lateinit: a subclass must assign each field its bind reads, or reading it throws
     * UninitializedPropertyAccessException. The grid adapter leaves zone, bedroom, bathroom, phone
     * and favorite unassigned.
     */
    inner class PropertyViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        lateinit var propertyImageView: CustomImageView
        lateinit var zoneTextView: TextView
        lateinit var titleTextView: TextView
        lateinit var priceTextView: TextView
        lateinit var bedroomTextView: TextView
        lateinit var bathroomTextView: TextView
        lateinit var phoneButton: ImageButton
        lateinit var favoriteButton: ImageButton
        lateinit var newBadgeImageView: ImageView
        lateinit var hotDetailsBadgeImageView: ImageView
        lateinit var paymentMethodContainerView: View
        lateinit var paymentMethodLabel: TextView

    }

    /**
     * Implemented by the screen using the adapter; the list adapter reports all three events,
     * while the grid adapter reports only item clicks.
     */
    interface Listener {
        fun onPropertyItemClick(property: Property)
        fun onPropertyItemPhoneClick(property: Property)
        fun onPropertyFavoriteClick(property: Property)
    }
}
