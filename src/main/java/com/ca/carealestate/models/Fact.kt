package com.ca.carealestate.models

/**
 * One name/value row of the details screen.
 */
data class Fact(
        var name: String,
        var value: String
)
