/*
 * Declares a class with no fields or methods, carrying no data.
 */
package com.ca.carealestate.models

class ContactUsResponse {
}
