/*
 * Declares an empty marker type with no fields and no behavior.
 */
package com.ca.carealestate

class FavoritesUpdatedEvent {
}
