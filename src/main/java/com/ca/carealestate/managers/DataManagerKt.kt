/*
 * Defines the two country codes that DataManager stores and toggles between.
 */
@file:JvmName("DataManagerKt")

package com.ca.carealestate.managers

const val COUNTRY_KEY_LEBANON = "LB"
const val COUNTRY_KEY_UAE = "AE"
