/*
 * Declares an empty fragment that only inherits what GeneralFragment provides.
 */
package com.ca.carealestate.ui.myProperties

import com.ca.carealestate.commun.GeneralFragment

class MyPropertiesListFragment : GeneralFragment() {

}
