/*
 * Declares the HTTP calls the app makes as a Retrofit interface, and every method returns a Call
 * wrapping ApiResponse. Only the tenant lookups carry fixed relative paths. Every other method
 * takes its full path through @Url, which callers build from the tenant's ClientApiPath, as
 * RestStrings and the ApiClient authenticator do. Fixed paths resolve against the base URL of
 * whichever Retrofit instance creates the implementation. Methods typed with a raw ApiResponse
 * declare no payload type.
 */
package com.brivotor.a2bis.ServerClasses.Service;

import com.brivotor.a2bis.ServerClasses.Model.Action;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.Balance;
import com.brivotor.a2bis.ServerClasses.Model.BalanceHistory;
import com.brivotor.a2bis.ServerClasses.Model.BalanceHistoryRequest;
import com.brivotor.a2bis.ServerClasses.Model.Bicycle;
import com.brivotor.a2bis.ServerClasses.Model.Card3dSecurePage;
import com.brivotor.a2bis.ServerClasses.Model.HistoryRequest;
import com.brivotor.a2bis.ServerClasses.Model.Login;
import com.brivotor.a2bis.ServerClasses.Model.PasswordChangeClass;
import com.brivotor.a2bis.ServerClasses.Model.PasswordResetClass;
import com.brivotor.a2bis.ServerClasses.Model.PayRequest;
import com.brivotor.a2bis.ServerClasses.Model.Registration;
import com.brivotor.a2bis.ServerClasses.Model.RegistrationCheck;
import com.brivotor.a2bis.ServerClasses.Model.RentRequest;
import com.brivotor.a2bis.ServerClasses.Model.Station;
import com.brivotor.a2bis.ServerClasses.Model.Tenant;
import com.brivotor.a2bis.ServerClasses.Model.TenantInfo;
import com.brivotor.a2bis.ServerClasses.Model.Ticket;
import com.brivotor.a2bis.ServerClasses.Model.TicketMessage;
import com.brivotor.a2bis.ServerClasses.Model.TicketMessageRequest;
import com.brivotor.a2bis.ServerClasses.Model.TicketRequest;
import com.brivotor.a2bis.ServerClasses.Model.Token;
import com.brivotor.a2bis.ServerClasses.Model.User;
import com.brivotor.a2bis.ServerClasses.Model.UserSaveClass;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RestInterface {
    /**
     * With no leading slash, Retrofit appends this path to the base URL's path instead of
     * replacing it.
     */
    @GET("tenant/list")
    Call<ApiResponse<List<Tenant>>> getTenantList();

    /**
     * Retrofit substitutes the tenant id into the path segment and URL-encodes it.
     */
    @GET("tenant/info/{tenantId}")
    Call<ApiResponse<Tenant>> getTenantInfo(@Path("tenantId") int _tenantId);

    /**
     * This overloads getTenantInfo by parameter type. An int selects the fixed path above, while a
     * String is used as the whole URL and yields TenantInfo instead of Tenant.
     */
    @GET
    Call<ApiResponse<TenantInfo>> getTenantInfo(@Url String _url);

    /**
     * ApiClient's authenticator also uses this for the refresh-token grant. A URL containing
     * "/login" keeps the interceptor from attaching the access token.
     */
    @POST
    Call<ApiResponse<Token>> login(@Url String _url, @Body Login login);

    @POST
    Call<ApiResponse> signup(@Url String _url, @Body Registration registration);

    @POST
    Call<ApiResponse> signupVerify(@Url String _url, @Body RegistrationCheck registrationCheck);

    @POST
    Call<ApiResponse> userUpdate(@Url String _url, @Body UserSaveClass user);

    @POST
    Call<ApiResponse> changePassword(@Url String _url, @Body PasswordChangeClass body);

    @POST
    Call<ApiResponse> resetPasswordRequest(@Url String _url, @Body PasswordResetClass body);

    @POST
    Call<ApiResponse> resetPassword(@Url String _url, @Body PasswordResetClass body);

    @GET
    Call<ApiResponse<List<Station>>> getStationList(@Url String _url);

    @GET
    Call<ApiResponse<ArrayList<Bicycle>>> getStationInfo(@Url String _url);

    /**
     * Sent as a POST because the HistoryRequest filter travels in the body; getTicketList works
     * the same way.
     */
    @POST
    Call<ApiResponse<List<Action>>> getActionList(@Url String _url, @Body HistoryRequest body);

    @GET
    Call<ApiResponse<List<Action>>> getActiveAction(@Url String _url);

    @GET
    Call<ApiResponse<List<Balance>>> getBalanceList(@Url String _url);

    @POST
    Call<ApiResponse<List<Ticket>>> getTicketList(@Url String _url, @Body HistoryRequest body);

    @POST
    Call<ApiResponse> rent(@Url String _url, @Body RentRequest body);

    @GET
    Call<ApiResponse<User>> getUserInfo(@Url String _url);

    @POST
    Call<ApiResponse<Card3dSecurePage>> pay(@Url String _url, @Body PayRequest body);

    @POST
    Call<ApiResponse<List<BalanceHistory>>> getBalanceHistory(@Url String _url, @Body BalanceHistoryRequest body);

    @GET
    Call<ApiResponse<ArrayList<TicketMessage>>> getTicketMessages(@Url String _url);

    @POST
    Call<ApiResponse> createTicketMessage(@Url String _url, @Body TicketMessageRequest body);

    /**
     * The ticket id is appended to the given URL as a query parameter, and no body is declared.
     */
    @PUT
    Call<ApiResponse> closeTicket(@Url String _url, @Query("ticketId") int ticketId);

    @POST
    Call<ApiResponse> createTicket(@Url String _url, @Body TicketRequest body);
}
