/*
 * Declares the Retrofit endpoints the rider app calls: payment and destination changes for a ride
 * request, nearby drivers and fleets, cards and wallet top-up, SOS alerts and emergency contacts,
 * OTP sending, referral data and a CPF lookup by full URL. Each method returns an unexecuted Call
 * that the caller must enqueue or execute, and auth tokens and the X-Requested-With value are
 * passed in on each call rather than added by the client.
 */
package com.app.amygouser.apiretrofit;

import com.app.amygouser.Models.AddCardsList;
import com.app.amygouser.Models.AddMoney;
import com.app.amygouser.Models.CPFResponse;
import com.app.amygouser.Models.CardsList;
import com.app.amygouser.Models.ChangeDestination;
import com.app.amygouser.Models.ChangePayment;
import com.app.amygouser.Models.DeleteEmergencyContactResponse;
import com.app.amygouser.Models.FleetsList;
import com.app.amygouser.Models.OTP;
import com.app.amygouser.Models.ReferalCount;
import com.app.amygouser.Models.ResponseMLM;
import com.app.amygouser.Models.SOSEmergencyContactResponse;
import com.app.amygouser.Models.SOSSendAlertResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    @POST("changepayment")
    @FormUrlEncoded
    Call<ChangePayment> ChangePayment(@Header("Authorization") String token, @Field("payment_mode") String payment_mode, @Field("request_id") String request_id);

    @POST("change_destination")
    @FormUrlEncoded
    Call<ChangeDestination> ChangeDestination(@Header("Authorization") String token, @Field("latitude") String dropLat, @Field("longitude") String dropLong, @Field("address") String dropAddress, @Field("request_id") String request_id);

    /**
     * The leading slash makes this path resolve from the host root, dropping any path segment in
     * the base URL; the doubles are sent in their string form.
     */
    @GET("/api/user/show/providers/")
    Call<FleetsList> getNearbyDrivers(@Header("Authorization") String token, @Query("latitude") double latitude , @Query("longitude") double longitude);

    @GET
    @Headers("Content-Type: application/json")
    Call<CPFResponse> getCpfValidation(@Url String data);

    @GET("get_card")
    Call<CardsList> getCardsListt(@Header("X-Requested-With") String X_Requested,
                                  @Header("Authorization") String auth
    );

    /**
     * Card number and security code go into the form body as given; is_default is a string, so the
     * caller picks its exact encoding.
     */
    @FormUrlEncoded
    @POST("add_card")
    Call<AddCardsList> AddCards(@Header("X-Requested-With") String X_Requested,
                                @Header("Authorization") String auth,
                                @Field("brand") String cardBrand,
                                @Field("cardNumber") String customercardNumber,
                                @Field("cardholderName") String cardholderName,
                                @Field("expirationMonth") String expirationMonth,
                                @Field("expirationYear") String expirationYear,
                                @Field("securityCode") String securityCode,
                                @Field("is_default") String is_default
    );

    @FormUrlEncoded
    @POST("add_money")
    Call<AddMoney> AddMoney(
            @Header("X-Requested-With") String X_Requested,
            @Header("Authorization") String auth,
            @Field("amount") String amount,
            @Field("card_id") String card_id
    );


    @GET("api/user/fleets/")
    Call<FleetsList> getFleetsList(@Header("Authorization") String Authorization, @Query("latitude") double latitude, @Query("longitude") double longitude);


    @FormUrlEncoded
    @POST("api/user/sendSOSAlert")
    Call<SOSSendAlertResponse> SendSOS(
            @Header("X-Requested-With") String X_Requested,
            @Header("Authorization") String auth,
            @Field("request_id") String request_id
    );


    /**
     * Sends only the Authorization header, with to and content as form fields; the absolute path
     * again ignores any base URL path.
     */
    @FormUrlEncoded
    @POST("/api/user/sendOTP")
    Call<OTP> SendOtp(
            @Header("Authorization") String auth,
            @Field("to") String to,
            @Field("content") String content
    );

    /**
     * The int contact_id is written into the form body as its decimal text.
     */
    @FormUrlEncoded
    @POST("api/user/emergency_contacts/delete")
    Call<DeleteEmergencyContactResponse> DeleteContact(
            @Header("X-Requested-With") String X_Requested,
            @Header("Authorization") String auth,
            @Field("contact_id") int contact_id
    );


    @GET("api/user/emergency_contacts")
    Call<SOSEmergencyContactResponse> getEmergencyContactList(
            @Header("X-Requested-With") String X_Requested,
            @Header("Authorization") String auth
    );


    @GET("api/user/mlm")
    Call<ResponseMLM> getMMN(
            @Header("Authorization") String auth
    );

    @GET("referrals")
    Call<ReferalCount> getReferalCount(@Header("X-Requested-With") String X_Requested,
                                       @Header("Authorization") String auth
    );
}
