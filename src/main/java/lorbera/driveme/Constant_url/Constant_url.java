package lorbera.driveme.Constant_url;

/**
 * Every server address the app calls. All of them are built on one base address, which the
 * system property "driveme.server" gives (runs and tests point it at the server on this machine).
 */
public class Constant_url {
    public static final String BASE_URL = System.getProperty("driveme.server", "http://localhost:8089/");

    public static final String login_url = BASE_URL + "login";
    public static final String url_get_otp = BASE_URL + "get_otp";
    public static final String url_resend_otp = BASE_URL + "resend_otp";
    public static final String forgot_password_url = BASE_URL + "forgot_password";
    public static final String Registration_url = BASE_URL + "register";
    public static final String url_check_availability = BASE_URL + "check_availability";
    public static final String get_user_booking_status_url = BASE_URL + "get_user_booking_status";
    public static final String getfare_url = BASE_URL + "getfare";
    public static final String bookride_url = BASE_URL + "book_driver";
    public static final String cancel_booking_url = BASE_URL + "cancel_booking";
    public static final String my_booking_url = BASE_URL + "my_booking";
    public static final String get_booking_details_complete = BASE_URL + "booking_details_complete";
    public static final String url_rate_driver = BASE_URL + "rate_driver";
    public static final String driver_url = BASE_URL + "driver_details";
    public static final String driver_lat_long = BASE_URL + "driver_lat_long";
    public static final String url_about_us = BASE_URL + "about_us";
    public static final String url_fare_chart = BASE_URL + "fare_chart";
    public static final String url_feedback = BASE_URL + "feedback";
    public static final String urlgethelpnumber = BASE_URL + "help_numbers";
    public static final String url_city_list = BASE_URL + "city_list";
    public static final String url_get_TnC = BASE_URL + "terms";
    public static final String urlgetChatHistory = BASE_URL + "chat_history";
    public static final String urlSendMessage = BASE_URL + "send_message";
    public static final String store_gcm_url = BASE_URL + "store_gcm";
    public static final String user_profile_url = BASE_URL + "user_profile";
    /** Driver photos are served from here, by the file name the server gives. */
    public static final String IMAGE_PATH_DRIVER = BASE_URL + "images/";

    /** Project number the push client registers with. */
    public static final String SENDER_ID = "driveme";
    /** Sent with the push token: this app is the Android client. */
    public static final String DeviceType = "android";

    public static boolean tempStatus = false;
}
