/*
 * Shows properties as full list rows with image, name, price, zone, room counts, badges, payment
 * method, and phone and favorite buttons. onCreateViewHolder inflates the list layout and assigns
 * all twelve holder fields, so every field is available at bind time. onBindViewHolder first
 * resets the badges and payment container to hidden, then shows only what the current property
 * has, which keeps recycled rows from showing the previous property's state. The row, phone button
 * and favorite button each send their own event with the bound property to the listener.
 */
package galdenor.com.retrofitwithkotlin.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ca.carealestate.R

class PropertiesListRecycleViewAdapter(private val listener:PropertiesGeneralRecycleViewAdapter.Listener): PropertiesGeneralRecycleViewAdapter(listener) {

    /**
     * Every lateinit holder field is assigned here, unlike in the grid adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertiesGeneralRecycleViewAdapter.PropertyViewHolder {
        val view= LayoutInflater.from(parent.context).inflate(
            R.layout.property_list_item,parent,false)
        val propertyVh = PropertyViewHolder(view)

       propertyVh.titleTextView = view.findViewById(R.id.propertyNameTextView)
       propertyVh.zoneTextView =  view.findViewById(R.id.propertyZoneTextView)
       propertyVh.priceTextView =  view.findViewById(R.id.propertyPriceTextView)
       propertyVh.propertyImageView =  view.findViewById(R.id.propertyImageView)
       propertyVh.phoneButton =  view.findViewById(R.id.propertyItemPhoneButton)
       propertyVh.favoriteButton =  view.findViewById(R.id.propertyItemFavoriteButton)
       propertyVh.hotDetailsBadgeImageView =  view.findViewById(R.id.hotDetailsImageView)
       propertyVh.newBadgeImageView =  view.findViewById(R.id.newImageView)
       propertyVh.bedroomTextView =  view.findViewById(R.id.propertyListItemBedrooms)
       propertyVh.bathroomTextView =  view.findViewById(R.id.propertyListItemBathrooms)

       propertyVh.paymentMethodContainerView =  view.findViewById(R.id.paymentMethodContainerView)
       propertyVh.paymentMethodLabel =  view.findViewById(R.id.paymentMethodLabel)


        return propertyVh
    }

    /**
     * Views are reset first and then set, so the order of the steps below matters for recycled
     * rows.
     */
    override fun onBindViewHolder(holder: PropertiesGeneralRecycleViewAdapter.PropertyViewHolder, position: Int)
    {
        val property = items[position]

        // Remove confusing badges when recycled.
        holder.newBadgeImageView.visibility = View.INVISIBLE
        holder.hotDetailsBadgeImageView.visibility = View.INVISIBLE


        holder.propertyImageView.loadMedia(property?.mainImage)
        holder.titleTextView.text = property?.name
        holder.priceTextView.text = property?.priceDescription
        // A property without a zone sets a null text through the safe call.
        holder.zoneTextView.text = property?.zone?.name

        // Only the visible case is set; the reset above covers the other.
        if (property.isHotDeal) {
           holder.hotDetailsBadgeImageView.visibility = View.VISIBLE
        }

        if (property.isHighlighted) {
           holder.newBadgeImageView.visibility = View.VISIBLE
        }


        // Same hide-then-show rule as the badges, keyed on a non-null payment description.
        holder.paymentMethodContainerView.visibility = View.INVISIBLE
        if (property?.paymentMethodDescription() != null) {
            holder.paymentMethodContainerView.visibility = View.VISIBLE
            holder.paymentMethodLabel.text = property?.paymentMethodDescription()
        }


        // Counts are shown as plain numbers, for example 2 bathrooms shows "2".
        holder.bathroomTextView.text = property.bathrooms.toString()
        holder.bedroomTextView.text = property.bedrooms.toString()
        holder.itemView.setOnClickListener { listener?.onPropertyItemClick(property)  }

        // Rebound each time so the buttons pass the property now in this row.
        holder.phoneButton.setOnClickListener { listener?.onPropertyItemPhoneClick(property) }
        holder.favoriteButton.setOnClickListener { listener?.onPropertyFavoriteClick(property) }

        // Both icons are set explicitly so a reused row does not keep the last property's heart.
        if (property.isFavorite) {
            holder.favoriteButton.setImageResource(R.mipmap.heart_filled)
        }
        else {
            holder.favoriteButton.setImageResource(R.mipmap.heart)
        }
    }
}
