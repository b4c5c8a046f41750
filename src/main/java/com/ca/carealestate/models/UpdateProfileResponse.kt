package com.ca.carealestate.models

/**
 * No field is read; like ContactUsResponse, Gson yields an empty instance.
 */
class UpdateProfileResponse {
}
