/*
 * Builds each endpoint once, when the class loads, by joining a base address with a path. A system
 * property therefore takes effect only if it is set before the class is first used. Later changes
 * to the property are ignored. The backend paths have no leading slash, so BASE_URL must end with
 * one.
 */
package com.app.amygouser.Helper;

/**
 * The backend's endpoints and the outside web services the app calls. Each base address comes
 * from a setting (a system property) whose default is the production address.
 */
public class UrlHelper {

    /**
     * Read only once. System.getProperty returns the second argument when the property is unset.
     */
    public static final String BASE_URL = System.getProperty("amygo.backend.url", "https://rides-backend.example/");
    public static final String CPF_URL = System.getProperty("amygo.cpf.url", "https://api.cpfcnpj.com.br/");
    public static final String GOOGLE_URL = System.getProperty("amygo.google.url", "https://maps.googleapis.com/");

    public static final String CLIENT_ID = "2";
    public static final String CLIENT_SECRET = "amygo-user-client-secret";

    public static final String LOGIN = BASE_URL + "oauth/token";
    public static final String SOCIAL_LOGIN = BASE_URL + "api/user/auth/social";
    public static final String REGISTER = BASE_URL + "api/user/signup";
    public static final String PROFILE = BASE_URL + "api/user/details";
    public static final String UPDATE_PROFILE = BASE_URL + "api/user/update/profile";
    public static final String VERIFY = BASE_URL + "api/user/verify";
    public static final String CHANGE_PASSWORD = BASE_URL + "api/user/change/password";
    public static final String FORGOT_PASSWORD = BASE_URL + "api/user/forgot/password";
    public static final String RESET_PASSWORD = BASE_URL + "api/user/reset/password";
    /**
     * The same value as CPF_URL, with no path added.
     */
    public static final String GET_CPF_VALIDATION = CPF_URL;

    /**
     * Every path below is joined to BASE_URL, so each endpoint moves with that one setting.
     */
    public static final String ADD_EMERGENCY_CONTACTS = BASE_URL + "api/user/emergency_contacts";

    public static final String SERVICE_LIST = BASE_URL + "api/user/services";
    public static final String GET_ESTIMATION = BASE_URL + "api/user/estimated/fare";
    public static final String PROMOCODES = BASE_URL + "api/user/promocodes_list";
    public static final String SAVED_LOCATIONS = BASE_URL + "api/user/location";
    public static final String DELETE_LOCATION = BASE_URL + "api/user/location/delete";
    public static final String GET_HISTORY = BASE_URL + "api/user/trips";
    public static final String UPCOMING = BASE_URL + "api/user/upcoming/trips";
    public static final String CANCEL_REQUEST = BASE_URL + "api/user/cancel/request";
    public static final String GET_MESSAGES = BASE_URL + "api/user/chat/messages";
    public static final String SEND_MESSAGE = BASE_URL + "api/user/chat/send";

    /**
     * The Google paths carry no query string here. getCompleteAddressString, for example, adds
     * only latlng to GEOCODE.
     */
    public static final String GEOCODE = GOOGLE_URL + "maps/api/geocode/json";
    public static final String PLACE_AUTOCOMPLETE = GOOGLE_URL + "maps/api/place/autocomplete/json";
    public static final String PLACE_DETAILS = GOOGLE_URL + "maps/api/place/details/json";
}
