package com.ca.carealestate.ui.hotDeals

import com.ca.carealestate.ui.properties.PropertiesListFragment

/**
 * The properties list, asking the backend for hot deals only.
 */
class HotDealsListFragment : PropertiesListFragment() {

    override fun hotDetailsOnly(): Int {
        return 1
    }
}
