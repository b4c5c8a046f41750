/*
 * Pairs a list of media items with one property object.
 */
package com.ca.carealestate.models

data class ImagesModel (var images : ArrayList<Media>, var property : Property)
