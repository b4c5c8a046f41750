/*
 * Collects optional filter criteria, where null means unset.
 */
package com.ca.carealestate.models

class FilterModel {

    var propertyType: PropertyType? = null
    var propertyStatus : PropertyStatus? = null
    var minSize : Int? = null
    var maxSize : Int? = null
    var maxPrice : Int? = null
    var nbrRooms : Int? = null
    /**
     * Starts empty rather than null, so callers can add zones directly.
     */
    var zones : ArrayList<Zone> = ArrayList<Zone>()


}
