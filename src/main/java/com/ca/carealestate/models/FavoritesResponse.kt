/*
 * Holds an optional list of integer favorites, null until assigned.
 */
package com.ca.carealestate.models

class FavoritesResponse {
    var favorites: ArrayList<Int>? = null
}
