/*
 * Shows properties as grid cells, a smaller form of the list row with image, name, price, two
 * badges and payment method. onCreateViewHolder inflates the grid layout and assigns only the
 * seven holder fields that onBindViewHolder reads. Each bind sets every one of those views again,
 * so a recycled cell never keeps the previous property's badges, payment label or click target.
 * Only whole-item clicks reach the listener.
 */
package galdenor.com.retrofitwithkotlin.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ca.carealestate.R

class PropertiesGridRecycleViewAdapter(private val listener:PropertiesGeneralRecycleViewAdapter.Listener): PropertiesGeneralRecycleViewAdapter(listener) {

    /**
     * Zone, room counts, phone and favorite stay unassigned, so onBindViewHolder must not touch
     * them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertiesGeneralRecycleViewAdapter.PropertyViewHolder {
        val view= LayoutInflater.from(parent.context).inflate(
            R.layout.property_grid_item,parent,false)
        val propertyVh = PropertyViewHolder(view)

        propertyVh.titleTextView = view.findViewById(R.id.propertyNameTextView)
        propertyVh.priceTextView =  view.findViewById(R.id.propertyPriceTextView)
        propertyVh.propertyImageView =  view.findViewById(R.id.propertyImageView)
        propertyVh.hotDetailsBadgeImageView =  view.findViewById(R.id.hotDetailsImageView)
        propertyVh.newBadgeImageView =  view.findViewById(R.id.newImageView)
        propertyVh.paymentMethodContainerView =  view.findViewById(R.id.paymentMethodContainerView)
        propertyVh.paymentMethodLabel =  view.findViewById(R.id.paymentMethodLabel)


        return propertyVh
    }

    override fun onBindViewHolder(holder: PropertyViewHolder, position: Int)
    {

        val property = items[position]

        // A null mainImage shows the logo instead of starting a download.
        holder.propertyImageView.loadMedia(property?.mainImage)


        holder.titleTextView.text = property?.name
        holder.priceTextView.text = property?.priceDescription


        // Set again on each bind so a reused cell reports the property it now shows.
        holder.itemView.setOnClickListener { listener?.onPropertyItemClick(property)  }


        // Both branches set visibility because a recycled holder still carries the last property's
        // badge state.
        if (property.isHotDeal) {
            holder.hotDetailsBadgeImageView.visibility = View.VISIBLE
        }
        else {
            holder.hotDetailsBadgeImageView.visibility = View.INVISIBLE
        }

        if (property.isHighlighted) {
            holder.newBadgeImageView.visibility = View.VISIBLE
        }
        else {
            holder.newBadgeImageView.visibility = View.INVISIBLE
        }


        // Hidden first, then shown only when a description exists; for example, a null description
        // leaves the container hidden even if the cell showed one before.
        holder.paymentMethodContainerView.visibility = View.INVISIBLE
        if (property?.paymentMethodDescription() != null) {
            holder.paymentMethodContainerView.visibility = View.VISIBLE
            holder.paymentMethodLabel.text = property?.paymentMethodDescription()
        }
    }
}
