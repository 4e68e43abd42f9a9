/*
 * Declares the shop backend's HTTP endpoints as Retrofit methods, each returning an RxJava2
 * Observable that emits the decoded reply once the request completes. The Factory's create()
 * builds the client that implements them and binds relative paths to one base URL. Nothing is sent
 * until a caller subscribes, and the caller picks the threads, as BarcodeActivity does with
 * subscribeOn and observeOn. Authenticated calls take the whole Authorization header value as a
 * parameter, so the caller supplies any prefix the server expects.
 */
package com.priremex.palgb

import com.priremex.palgb.models.AllLocationModel
import com.priremex.palgb.models.AllOrdersModel
import com.priremex.palgb.models.AllProducts
import com.priremex.palgb.models.BarcodeModel
import com.priremex.palgb.models.CartReques
import com.priremex.palgb.models.CartResponse
import com.priremex.palgb.models.Cloth
import com.priremex.palgb.models.Discounts
import com.priremex.palgb.models.EditOrderModel
import com.priremex.palgb.models.EditUser
import com.priremex.palgb.models.FirstPage
import com.priremex.palgb.models.FirstPageMainItem
import com.priremex.palgb.models.ForMen
import com.priremex.palgb.models.ForWalkingItem
import com.priremex.palgb.models.ForWomen
import com.priremex.palgb.models.Login
import com.priremex.palgb.models.MainModel
import com.priremex.palgb.models.NewProducts
import com.priremex.palgb.models.PaygiriModel
import com.priremex.palgb.models.ProvincesModel
import com.priremex.palgb.models.Register
import com.priremex.palgb.models.RequetSendEditOrderModel
import com.priremex.palgb.models.ResponseEditOrderModel
import com.priremex.palgb.models.Restock
import com.priremex.palgb.models.SearchModel
import com.priremex.palgb.models.SearchModellItem
import com.priremex.palgb.models.TestModel
import com.priremex.palgb.models.UserInfo
import com.priremex.palgb.models.UserOrderJust
import com.priremex.palgb.models.WishListGet

import io.reactivex.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface APIInterface {


    /**
     * Plain "products" with no query returns the unfiltered list; the other methods on this path
     * differ only in the query they add and the model type Gson fills.
     */
    @GET("products")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun getAllProducts():Observable<List<AllProducts>>


    /**
     * The brand becomes the "by" query value, which Retrofit percent-encodes. The reply is read as
     * SearchModel rather than AllProducts, even though the path is the same.
     */
    @GET("products")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun Brand(@Query("by") brand:String ):Observable<List<SearchModel>>


    /**
     * The query is fixed inside the path string, so this method takes no parameters.
     */
    @GET("productsnewnew?key=new")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun NewProducts():Observable<List<NewProducts>>


    /**
     * Shares the NewProducts model with the "new" list, so both replies fit the same fields.
     */
    @GET("productsnewnew?key=comingsoon")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun comingsoon() : Observable<List<NewProducts>>



    //First Page
    @GET("firstPage")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun FirstPage():Observable<List<FirstPage>>


    /**
     * Reads the "running" path, a separate endpoint from the "products" lists around it.
     */
    @GET("running")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun forWalking() : Observable<List<ForWalkingItem>>

    //For Men
    @GET("products?for=men&category=کفش")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun formen():Observable<List<ForMen>>


    /**
     * Only the "for" value differs from formen, so both replies have the same shape but are
     * decoded into separate model types.
     */
    @GET("products?for=women&category=کفش")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun forwoman():Observable<List<ForWomen>>


    /**
     * Child products are decoded into ForMen, the same model the men's list uses.
     */
    @GET("products?for=Child&category=کفش")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun forChild() : Observable<List<ForMen>>

    /**
     * The caller passes the whole address. An absolute URL replaces the base URL; a relative one
     * is resolved against it. Either way, the reply is read as a ForMen list.
     */
    @GET
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun QueryFirstPage(
            @Url url: String
    ): Observable<List<ForMen>>


    //Cloth Product
    @GET("products?category_id=2")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun clothProduct():Observable<List<Cloth>>


    //Accessories Product
    @GET("products?category_id=3")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun accessories():Observable<List<NewProducts>>


    //Discounts
    @GET("products?sale=1")
    fun getDiscount():Observable<List<Discounts>>


    //Restock
    @GET("products?restock=1")
    fun getRestock():Observable<List<Restock>>


    //onesize
    @GET("products?onesize=1")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun takSize():Observable<List<NewProducts>>



    @FormUrlEncoded
    @POST("searchAP")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun Search(@Field("key") name: String): Observable<List<SearchModellItem>>

    /**
     * Unlike the list endpoints, this one decodes to a single MainModel object.
     */
    @GET("mainPage")
    fun getMainData(): Observable<MainModel>

    //Main First Page
    @GET("firstPage")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun FirstPageMain(): Observable<List<FirstPageMainItem>>

    //get Barcode Product
    @GET("barcode")
    fun Barcode(@Query("key") key: String): Observable<BarcodeModel>


    /**
     * The caller builds the RequestBody, so its media type and content are chosen there. The reply
     * stays a raw ResponseBody that no converter decodes.
     */
    @POST("wihlist")
    fun wish_post(
        @Header("Authorization") Authorization: String,
        @Body body: RequestBody
    ): Observable<ResponseBody>

    /**
     * encoded = true puts the id into the path without percent-encoding, so a "/" inside it would
     * add a path segment instead of becoming "%2F".
     */
    @GET("user/{id}")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun getUserInfo(
            @Header("Authorization") Authorization: String,@Path("id", encoded = true) id:String
    ): Observable<UserInfo>

    /**
     * The reply is decoded as a list of WishListGet items; the only input is the Authorization
     * header.
     */
    @GET("wihlist")
    fun getWishlist(
        @Header("Authorization") Authorization: String
    ): Observable<List<WishListGet>>

    //Payment
    @GET
    fun paygiri(
        @Url url: String
    ): Observable<PaygiriModel>

    //delete wish list
    @DELETE("wihlist/{id}")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun deleteWishList(
        @Header("Authorization") Authorization: String, @Path(
            "id",
            encoded = true
        ) id: String
    ): Observable<ResponseBody>

    //delete wish list item, raw string response
    @DELETE("wihlist/{id}")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun deleteCard(
        @Header("Authorization") Authorization: String, @Path(
            "id",
            encoded = true
        ) id: String
    ): Observable<String>

    //delete order
    @DELETE("orders/{id}")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun deleteOneCart(
        @Header("Authorization") Authorization: String, @Path(
            "id",
            encoded = true
        ) id: String
    ): Observable<ResponseBody>


    //send Cart
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("orders")
    fun sendCart(
        @Header("Authorization") Authorization: String,
        @Body jsonObject: CartReques
    ): Observable<CartResponse>


    //edit user Info
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @PUT("user/{id}")
    fun editUserInfo(
            @Header("Authorization") Authorization: String,
        @Field("name") name: String,
        @Field("lastname") lastname: String,
        @Field("email") email: String,
        @Field("phone") phone: String
            , @Path("id", encoded = true) id: String
    ): Observable<EditUser>

    //check coupon
    @GET("coupon")
    fun getCopon(@Query("code") code: String,@Query("code1") productId:String): Observable<TestModel>


    //Register Users
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("register")
    fun register(@Field("name") name: String, @Field("email") email: String , @Field("password") password: String , @Field("phone") cellphone: String): Observable<Register>

    //login Users
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("login")
    fun login(@Field("email") email: String , @Field("password") password: String): Observable<Login>

    //send edited Cart
    @PUT("orders/{id}")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun sendEditCart(
        @Header("Authorization") Authorization: String,
        @Body jsonObject: RequetSendEditOrderModel, @Path(
            "id",
            encoded = true
        ) id: String
    ): Observable<ResponseEditOrderModel>



    //get All orders Users
    @GET("orders")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun getAllOrders(@Header("Authorization") Authorization: String): Observable<List<AllOrdersModel>>


    //reset Password
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("password/email")
    fun resetPassword(@Field("email") email: String):Observable<ResponseBody>



    //get one order of the user
    @GET("orders/{id}")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun getJustUserOrder(@Header("Authorization") token: String,
                       @Path("id", encoded = true) id: String
    ): Observable<List<UserOrderJust>>


    //editOrders Users
    @GET("orders/{id}")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun editOrder(@Header("Authorization") Authorization: String,
                         @Path("id", encoded = true) id: String): Observable<EditOrderModel>





    //get Provinces
    @GET("provinces")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun getAllProvinces():Observable<List<ProvincesModel>>


    //get Locations
    @GET("storelocation")
    fun getAllLocation():Observable<List<AllLocationModel>>

    /**
     * create() builds a new Retrofit instance on every call, so callers that call it per request
     * pay that setup each time. Plain-text replies read as String come through the scalars
     * converter, Gson turns JSON bodies into the model types, and the RxJava2
     * adapter is what allows the Observable return types above.
     */
    companion object Factory {
        // Returns a fresh client every time; no instance is cached in this companion.
        fun create(): APIInterface {

            // Retrofit asks converters in the order they were added. Scalars comes first and takes
            // String and primitive types, such as the String reply of deleteCard. Any other type,
            // such as UserInfo, falls through to Gson. The base URL ends in "/", which Retrofit
            // requires, so a relative path like "products" is appended after "api/".
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl("https://www.shop.example/panel/api/")
                    .build()
            // Returns a runtime proxy of the interface. By default, Retrofit checks each method's
            // annotations the first time that method is called, not here.
            return retrofit.create(APIInterface::class.java)

        }
    }

}
