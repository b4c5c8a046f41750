/*
 * Shows each property as a compact list row. onCreateViewHolder inflates the small list-item
 * layout and looks up its child views once, storing them on a PropertyViewHolder. onBindViewHolder
 * then fills those views from the Property at that position in the inherited items list and sends
 * taps on the row to the Listener.
 */
package galdenor.com.retrofitwithkotlin.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ca.carealestate.R
import com.ca.carealestate.models.Property

class PropertiesSmallListRecycleViewAdapter(
    private val listener: Listener
) :
    PropertiesGeneralRecycleViewAdapter(listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyViewHolder {
        val v: View =
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.property_small_list_item, parent, false)

        // The view lookups run once, when the holder is created. Each later bind only assigns
        // values to the cached references.
        val mViewHoler =
            PropertyViewHolder(v)
        mViewHoler.titleTextView = v.findViewById(R.id.propertyNameTextView)
        mViewHoler.zoneTextView = v.findViewById(R.id.propertyZoneTextView)
        mViewHoler.priceTextView = v.findViewById(R.id.propertyPriceTextView)
        mViewHoler.propertyImageView = v.findViewById(R.id.propertyImageView)
        mViewHoler.bedroomTextView = v.findViewById(R.id.propertyListItemBedrooms)
        mViewHoler.bathroomTextView = v.findViewById(R.id.propertyListItemBathrooms)

        return mViewHoler
    }

    override fun onBindViewHolder(holder: PropertyViewHolder, position: Int) {
        // position comes from RecyclerView and stays within the range of the items list the base
        // class reports.
        val property = items[position]

        holder.propertyImageView.loadMedia(property.mainImage)
        holder.titleTextView.text = property.name
        holder.priceTextView.text = property.priceDescription
        holder.zoneTextView.text = property.zone.name
        // The counts are converted to text so that an Int is never passed to setText, which would
        // treat it as a resource id.
        holder.bathroomTextView.text = property.bathrooms.toString()
        holder.bedroomTextView.text = property.bedrooms.toString()

        // Each bind sets a new listener, which replaces the old one. A recycled row therefore
        // reports the property it currently shows, not the one it showed before.
        holder.itemView.setOnClickListener {
            listener.onPropertyItemClick(property)
        }

    }
}
