/*
 * Declares the backend's HTTP endpoints as Retrofit methods for accounts, the contact form, lookup
 * lists, property listings and favorites. Each method only returns a Call, and nothing is sent
 * until the caller executes or enqueues it. Paths resolve against ApiClient's BASE_URL, which also
 * appends the country parameter. POST and PUT methods send form-encoded fields. Methods that need
 * authentication take the whole Authorization header value from the caller. In getProperties,
 * filters passed as null are left out of the query, while page and hot are always sent.
 */
package com.ca.carealestate.retrofit

import com.ca.carealestate.models.AboutResponse
import com.ca.carealestate.models.ContactUsResponse
import com.ca.carealestate.models.FavoritesResponse
import com.ca.carealestate.models.Property
import com.ca.carealestate.models.PropertyStatus
import com.ca.carealestate.models.PropertyType
import com.ca.carealestate.models.RegisterResponse
import com.ca.carealestate.models.UpdateProfileResponse
import com.ca.carealestate.models.User
import com.ca.carealestate.models.Zone
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * getPropertiesByZone keeps page=-1 from its path and appends zone after it.
 * addPropertyToFavorites and removePropertyFromFavorites send an identical GET to the same path
 * with the same header, so the request itself does not show which of the two was called.
 */
interface ApiInterface {


    /* User*/
    @Headers("Accept: application/json")
    @POST("auth/token")
    @FormUrlEncoded
    fun login(
        @Field(value = "username") email: String,
        @Field(value = "password") password: String
    ):Call<User>
    /**
     * Posts to the same user/new endpoint as register, with fbId as username plus email, phone and
     * both names, and reads the reply as a list of ContactUsResponse rather than a
     * RegisterResponse.
     */
    @Headers("Accept: application/json")
    @POST("ca/v1/user/new")
    @FormUrlEncoded
    fun loginFbUser(@Field(value = "username") fbId: String, @Field(value = "password") password: String,
                    @Field(value = "email") email: String, @Field(value = "phone") phone: String,
                    @Field(value = "first_name") firstName: String, @Field(value = "last_name") lastName: String,
                    @Field(value = "cs") cs: String):Call<List<ContactUsResponse>>

    /**
     * Sends only username, email, password and cs to the same endpoint.
     */
    @Headers("Accept: application/json")
    @POST("ca/v1/user/new")
    @FormUrlEncoded
    fun register(
        @Field(value = "username") username: String,
        @Field(value = "email") email: String,
        @Field(value = "password") password: String,
        @Field(value = "cs") cs: String
    ):Call<RegisterResponse>
    /**
     * user_id goes as a numeric form field, paired with the code string.
     */
    @Headers("Accept: application/json")
    @POST("ca/v1/user/activate")
    @FormUrlEncoded
    fun verifyUser(
        @Field(value = "user_id") userId: Int,
        @Field(value = "code") code: String
    ):Call<User>
    /**
     * Only the email field is sent; the trailing comma is allowed by Kotlin and adds no field.
     */
    @Headers("Accept: application/json")
    @POST("ca/v1/user/password/request")
    @FormUrlEncoded
    fun resetPassword(
        @Field(value = "email") email: String,
    ):Call<List<ContactUsResponse>>
    /**
     * password and password2 are both sent as given, together with the code, under the field names
     * shown.
     */
    @Headers("Accept: application/json")
    @POST("ca/v1/user/password/reset")
    @FormUrlEncoded
    fun changePassword(
        @Field(value = "email") email: String,
        @Field(value = "password") password: String,
        @Field(value = "password2") password2: String,
        @Field(value = "code") verificationCode: String
    ):Call<List<ContactUsResponse>>

    /**
     * Uses PUT with a form body, so this call changes only first_name, last_name and phone.
     */
    @Headers("Accept: application/json")
    @PUT("ca/v1/user/data")
    @FormUrlEncoded
    fun updateProfile(
        @Header("Authorization") token:String,
        @Field(value = "first_name") firstName: String,
        @Field(value = "last_name") lastName: String,
        @Field(value = "phone") phone: String,
    ):Call<UpdateProfileResponse>

    //get user Data.
    @GET("ca/v1/user/data")
    fun getUser( @Header("Authorization") token:String):Call<User>


    /**
     * Takes no Authorization header, so the request carries no token.
     */
    @Headers("Accept: application/json")
    @POST("ca/v1/contact")
    @FormUrlEncoded
    fun submitContactForm(
        @Field(value = "name") name: String,
        @Field(value = "phone") phone: String,
        @Field(value = "email") email: String,
        @Field(value = "message") message: String
    ): Call<List<ContactUsResponse>>

    //get zones
    @GET("ca/v1/zones")
    fun getZones(): Call<List<Zone>>

    //get status
    @GET("ca/v1/status")
    fun getPropertyStatus(): Call<List<PropertyStatus>>

    //get types
    @GET("ca/v1/types")
    fun getPropertyTypes(): Call<List<PropertyType>>

    //get about
    @GET("ca/v1/about")
    fun getAbout(): Call<AboutResponse>



    //get all properties
    @GET("ca/v1/properties")
    fun getProperties(
        @Query("page") pageIndex: Int,
        @Query("hot") isHot: Int,
        @Query("max_price") maxPrice: Int?,
        @Query("min_size") minSize: Int?,
        @Query("max_size") maxSize: Int?,
        @Query("rooms") rooms: Int?,
        @Query("status") statusId: Int?,
        @Query("type") typeId: Int?,
        @Query("zone") zoneId: Int?
    ): Call<List<Property>>

    //get properties by zone
    @GET("ca/v1/properties?page=-1")
    fun getPropertiesByZone(@Query("zone") zoneId: Int): Call<List<Property>>

    //get Properties by ID
    @GET("ca/v1/properties/{id}")
    fun getProperty(
        @Path("id") propertyId: Int
    ): Call<Property>

    //add Properties to user favorite
    @GET("ca/v1/favorite/{id}")
    fun addPropertyToFavorites(
        @Header("Authorization") token:String,
        @Path("id") propertyId: Int
    ): Call<FavoritesResponse>

    //remove Properties from user favorite
    @GET("ca/v1/favorite/{id}")
    fun removePropertyFromFavorites(
        @Header("Authorization") token:String,
        @Path("id") propertyId: Int
    ): Call<FavoritesResponse>

    //get favorites for user

    @GET("ca/v1/favorites")
    fun getFavoritesPropertiesIds(
        @Header("Authorization") token:String
    ): Call<ArrayList<Int>>



}
