/*
 * Empty marker type that MainActivity receives through EventBus to refresh itself.
 */
package com.ca.carealestate

class LoginEvent {
}
