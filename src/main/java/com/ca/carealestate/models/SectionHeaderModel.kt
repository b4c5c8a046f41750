/*
 * Holds the text shown as a section heading in a list.
 */
package com.ca.carealestate.models

data class SectionHeaderModel (
    var value: String
)
