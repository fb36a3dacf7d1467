/*
 * Exposes server calls as static methods. Each method builds a parameter map holding the method
 * name and its arguments with buildParams, picks the Java type to parse the answer into, and
 * passes both to post, which creates an ApiRequest, starts it and returns it. List answers use a
 * parameterized type from listOf, so items are parsed into their own class. getNearbyPois is the
 * only call that reads shared state, from LocationCache.
 */
package cn.obbetor.android.client.api;

import cn.obbetor.android.client.api.model.InvoiceList;
import cn.obbetor.android.client.api.net.ApiPaths;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.BaseApi;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.model.beans.NearbyPoi;
import cn.obbetor.android.client.model.beans.TransactionInfo;
import cn.obbetor.android.client.model.beans.VerifyInfo;
import cn.obbetor.android.client.model.net.CityItem;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.module.ecoins.EcoinsTransaction;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.order.submit.LocationCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Account, address, city and list calls of the app's server. Each call is posted at once and the
 * "data" field of the answer is handed to the callbacks on the main thread; the returned request
 * can be cancelled.
 */
public class ServiceRequests extends BaseApi implements ApiPaths {

    /**
     * The request is started before it is returned; type and callbacks go to ApiRequest.request
     * together.
     */
    private static ApiRequest post(Map<String, String> params, Type type, ResponseCallback... callbacks) {
        ApiRequest request = new ApiRequest(params);
        request.request(type, callbacks);
        return request;
    }

    /**
     * A plain List.class would lose the item class; TypeToken.getParameterized keeps it, e.g.
     * listOf(CityItem.class) gives the Type List<CityItem>.
     */
    private static <T> Type listOf(Class<T> itemClass) {
        return TypeToken.getParameterized(List.class, itemClass).getType();
    }

    public static ApiRequest preLogin(String phone, ResponseCallback<VerifyInfo> callback) {
        return post(buildParams("method", preLogin, "phone", phone), VerifyInfo.class, callback);
    }

    public static ApiRequest sendLoginCode(String phone, ResponseCallback<VerifyInfo> callback) {
        return post(buildParams("method", sendLogin, "phone", phone), VerifyInfo.class, callback);
    }

    public static ApiRequest sendVoiceVerify(String phone, ResponseCallback<VerifyInfo> callback) {
        return post(buildParams("method", verifyVoice, "phone", phone), VerifyInfo.class, callback);
    }

    /**
     * credentialType: 0 SMS code, 1 voice code. The answer's data is the session token.
     */
    public static ApiRequest login(String phone, String verifyCode, int credentialType, ResponseCallback<String> callback) {
        // Arguments are given to buildParams as name, value pairs; here the code travels as "code"
        // and credentialType as "type".
        return post(buildParams("method", login, "phone", phone, "code", verifyCode, "type", credentialType),
                String.class, callback);
    }

    /**
     * Polled after an SMS was sent from the phone; data is the session token once logged in.
     */
    public static ApiRequest getLoginStatus(String phone, ResponseCallback<String> callback) {
        return post(buildParams("method", loginStatus, "phone", phone), String.class, callback);
    }

    public static ApiRequest logout(String phone, ResponseCallback<Void> callback) {
        // Void.class is passed as the answer type because the callback expects no data.
        return post(buildParams("method", logout, "phone", phone), Void.class, callback);
    }

    public static ApiRequest getUserInfo(String token, ResponseCallback<UserAccount> callback) {
        return post(buildParams("method", myUserDetails, "token", token), UserAccount.class, callback);
    }

    /**
     * The profile goes out as the JSON of the account under "info".
     */
    public static ApiRequest updateProfile(UserAccount user, ResponseCallback<UserAccount> callback) {
        // A new Gson per call serializes the account into one string parameter; Gson leaves out
        // null fields by default.
        return post(buildParams("method", myInfoSave, "info", new Gson().toJson(user)), UserAccount.class, callback);
    }

    public static ApiRequest saveHabit(String token, String habit, ResponseCallback<Void> callback) {
        return post(buildParams("method", saveHabit, "token", token, "habit", habit), Void.class, callback);
    }

    /**
     * @param scope "opened" or "all"
     */
    public static ApiRequest getCityList(String bookingType, String scope, String source, ResponseCallback<List<CityItem>> callback) {
        // scope goes out as "type" and bookingType as "booking_type".
        return post(buildParams("method", cityList, "booking_type", bookingType, "type", scope, "source", source),
                listOf(CityItem.class), callback);
    }

    public static ApiRequest getFeeList(String startId, String lastId, int pageSize, ResponseCallback<List<TransactionInfo>> callback) {
        // This list pages by record ids (start_id, last_id) rather than by page number, unlike the
        // invoice and e-coin lists.
        return post(buildParams("method", myFeeList, "start_id", startId, "last_id", lastId, "pageSize", pageSize),
                listOf(TransactionInfo.class), callback);
    }

    public static ApiRequest getInvoiceList(int pageIndex, int pageSize, ResponseCallback<InvoiceList> callback) {
        // pageIndex goes out as "pageNO", and the answer is parsed as one InvoiceList object
        // rather than a list type.
        return post(buildParams("method", "c.invoice.list", "pageNO", pageIndex, "pageSize", pageSize),
                InvoiceList.class, callback);
    }

    public static ApiRequest getEcoinsList(int page, int pageSize, ResponseCallback<List<EcoinsTransaction>> callback) {
        // Uses the same paging parameters as the invoice list, but the answer is parsed as a plain
        // list of EcoinsTransaction.
        return post(buildParams("method", "c.ecoins.list", "pageNO", page, "pageSize", pageSize),
                listOf(EcoinsTransaction.class), callback);
    }

    /**
     * Suggested addresses for the current user; type is the kind of prompt the screen asks for.
     */
    public static ApiRequest getAddressPrompt(ResponseCallback<List<LocationInfo>> callback, int type) {
        // This method takes the callback first and type second, unlike every other method here.
        return post(buildParams("method", "c.address.prompt", "type", type), listOf(LocationInfo.class), callback);
    }

    /**
     * Saves a common address; data is its id.
     */
    public static ApiRequest saveAddress(LocationInfo address, String type, ResponseCallback<String> callback) {
        // The address goes out as its Gson JSON under "address", and type under "type".
        return post(buildParams("method", "c.address.save", "type", type, "address", new Gson().toJson(address)),
                String.class, callback);
    }

    public static ApiRequest getAddressStrategy(String destinationStatus, ResponseCallback<String> callback) {
        return post(buildParams("method", "c.address.strategy", "destination_status", destinationStatus),
                String.class, callback);
    }

    public static ApiRequest getUsedContacts(ResponseCallback<List<ContactInfo>> callback) {
        // Only the method name is sent.
        return post(buildParams("method", "c.contact.used_list"), listOf(ContactInfo.class), callback);
    }

    /**
     * POIs around the map position (useMapAddress) or the located position.
     */
    public static ApiRequest getNearbyPois(boolean useMapAddress, ResponseCallback<List<NearbyPoi>> callback) {
        // The position is read from LocationCache when the call is made, not when the answer
        // arrives.
        LocationInfo position = useMapAddress ? LocationCache.getInstance().getMapAddress()
                : LocationCache.getInstance().getLocationAddress();
        Map<String, String> params = buildParams("method", gpsNearbyPois);
        // With no cached position the request still goes out, just without lat and lng.
        if (position != null) {
            // The coordinates are sent as text produced by String.valueOf.
            params.put("lat", String.valueOf(position.lat));
            params.put("lng", String.valueOf(position.lng));
        }
        return post(params, listOf(NearbyPoi.class), callback);
    }
}
