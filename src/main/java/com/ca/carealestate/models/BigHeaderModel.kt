/*
 * Wraps one mutable string; being a data class gives value-based equality.
 */
package com.ca.carealestate.models

data class BigHeaderModel(
        var value: String
)
