/*
 * Holds app-wide constants: server hosts and share paths, customer-service contact, paging and
 * response codes, storage keys and file names, notification ids, map settings, rent status codes
 * and third-party app keys. Changing a key string here changes which saved data is found. Changing
 * a code changes how the values compared against it are read.
 */
package com.zalbera.isharent.util;

public class Constants {

    // Host, Web URL
    public static final String API_HOST       = "http://api.shareapp.example";
    public static final String WEB_HOST       = "http://www.shareapp.example";

    public static final String API_VERSION    = "8";

    /**
     * Each path ends with its query parameter and "=", so an id is appended directly; for example,
     * URL_SHARE_ITEM + 42 gives "/share/item/detail.do?item_id=42".
     */
    public static final String URL_SHARE_ITEM                  = "/share/item/detail.do?item_id=";
    public static final String URL_SHARE_ITEM_REQUEST          = "/share/item_request/detail.do?id=";
    public static final String URL_SHARE_ONLINE_ACTIVITY       = "/share/online_activity/detail.do?id=";
    public static final String URL_SHARE_SPECIAL_COLLECTION    = "/share/sc/detail.do?sc_id=";

    public static final String ZALBERA_CS_NICKNAME = "享借";
    public static final String ZALBERA_CS_PHONE_NUMBER = "4000000000";
    public static final long ZALBERA_CS_USER_ID = 14585;
    
    // Page data size
    public static final int PAGE_SIZE         = 30;

    // Response Code
    public static final int CODE_OK = 200;
    public static final int CODE_ERROR_DEFAULT = 400;
    public static final int CODE_ERROR_NOT_FOUND = 404;
    public static final int CODE_ITEM_NOT_AVAILABLE = 419;

    // Load Status code
    public static final int LOAD_INIT         = 0;
    /**
     * LOAD_INIT, LOAD_REFRESH and LOAD_MORE are distinct small ints, so a loader can branch on
     * which kind of fetch it is doing.
     */
    public static final int LOAD_REFRESH      = 1;
    public static final int LOAD_MORE         = 2;

    // User info constant
    public static final int MIN_PASSWORD_LENGTH = 6;

    // Cached user info KEY
    public static final String SINA_WB_APP_KEY = "YOUR_SINA_WB_APP_KEY";
    /**
     * These are storage key strings. Renaming a value orphans whatever was already saved under the
     * old one.
     */
    public static final String SP_KEY_USER_ID = "sp_key_user_id";
    public static final String SP_KEY_USER_NAME = "sp_key_user_name";
    public static final String SP_KEY_USER_ACCESS_TOKEN = "sp_key_user_access_token";
    public static final String SP_KEY_USER_SIGNATURE = "sp_key_user_signature";
    public static final String SP_KEY_USER_NICKNAME = "sp_key_user_nickname";
    public static final String SP_KEY_USER_CREDIT_SCORE = "sp_key_user_credit_score";
    public static final String SP_KEY_USER_AVATAR = "sp_key_user_avatar";
    public static final String SP_KEY_USER_ITEM_COUNT = "sp_key_user_item_count";
    public static final String SP_KEY_USER_INTEREST = "sp_key_user_interest";
    public static final String SP_KEY_USER_ALLOW_NEARBY_REQUEST_PUSH = "sp_key_user_allow_nearby_request_push";//附近求借
    public static final String SP_KEY_USER_ALLOW_SAME_INTEREST_REQUEST_PUSH = "sp_key_user_allow_same_interest_request_push";//同兴趣求借
    public static final String SP_KEY_GUIDE_PASSED = "sp_key_guide_passed";
    public static final String SP_KEY_FEED_TIPS_READED = "sp_key_feed_tips_readed";

    public static final String SP_KEY_RENT_RELATION_TIPS_READED = "sp_key_rent_relation_tips_readed";
    public static final String SP_KEY_WATCH_ITEM_TIPS_READED = "sp_key_watch_item_tips_readed";
    public static final String SP_KEY_DEPOSIT_TIPS_READED = "sp_key_deposit_tips_readed";
    public static final String SP_KEY_INTEREST_SELECTED = "sp_key_interest_selected";
    /**
     * The three unread-count values differ from their constant names, ending in notice, chat and
     * order without "_count"; stored data goes by the value, not the constant name.
     */
    public static final String SP_KEY_UNREAD_NOTICE_COUNT = "sp_key_unread_notice";
    public static final String SP_KEY_UNREAD_CHAT_COUNT = "sp_key_unread_chat";
    public static final String SP_KEY_UNREAD_ORDER_COUNT = "sp_key_unread_order";

    // Notification ID
    public static final int NOTIFICATION_CHAT_ID = 50001;
    /**
     * Each notification kind has its own id, so Android's NotificationManager replaces a shown
     * notification only with a new one of the same kind.
     */
    public static final int NOTIFICATION_NOTICE_FOLLOW_ID = 50002;
    public static final int NOTIFICATION_NOTICE_DISCUSSION_ID = 50003;
    public static final int NOTIFICATION_NOTICE_DISCUSSION_REPLY_ID = 50004;
    public static final int NOTIFICATION_NOTICE_RECOMMEND_ID = 50005;

    // Cached page Key
    public static final String SP_FILE_NAME_PAGE_PASS_STATUS = "sp_file_name_page_pass_status";
    public static final String SP_FILE_NAME_USER_ACTION_DATA = "sp_file_name_user_action_data";
    public static final String SP_FILE_NAME_LOCAL_USER_INFO = "sp_file_name_local_user_info";
    /**
     * The CACHE_ names identify cached home, user, address and favourite data; like the keys
     * above, they must stay unchanged for saved data to be found again.
     */
    public static final String CACHE_HOME_INFO = "cache_home_info";
    public static final String CACHE_USER_INFO = "cache_user_info";
    public static final String CACHE_MY_USER_INFO = "cache_my_user_info";
    public static final String CACHE_MY_ADDRESS_INFO = "cache_my_address_info";
    public static final String CACHE_MY_FAV = "cache_my_fav";

    // Cached bitmap key
    public static final String CACHE_BITMAP_SC_IMAGE = "cache_sc_image_";
    /**
     * These bitmap key prefixes end in "_" so an id can be appended; for example,
     * CACHE_BITMAP_ITEM_COVER + 7 gives "cache_item_cover_7".
     */
    public static final String CACHE_BITMAP_OA_IMAGE = "cache_oa_image_";
    public static final String CACHE_BITMAP_ITEM_COVER = "cache_item_cover_";

    // Map params
    public static final Float MAP_DEFAULT_ZOOM = 18F;
    /**
     * The zoom levels are boxed Float rather than float, so they can be passed where an object is
     * expected.
     */
    public static final Float MAP_ITEM_ADDRESS_ZOOM = 15F;

    /**
     * String.format fills the two %f placeholders with the marker's coordinates, so each call
     * needs exactly two double arguments.
     */
    public static final String STATIC_MAP_API_AS_CHATTING_BG = "http://restapi.amap.com/v3/staticmap?zoom=14&size=220*140&scale=2&markers=-1,http://api.amap.com/Public/imgbox/static/8.png,0:%f,%f&key=YOUR_AMAP_KEY";

    public static final String JS_WECHAT = "http://image.shareapp.example/web_image/20150707/js_wechat.jpg";
    public static final String EMPTY_AVATAR = "http://image.shareapp.example/web_image/20150331/defualt_user.png";

    // Rent status
    public static final int RENT_STATUS_CREATED = 0;
    /**
     * Statuses 0 to 7 name the steps of a rental in progress.
     */
    public static final int RENT_STATUS_ACCEPTED = 1;
    public static final int RENT_STATUS_PAID = 2;
    public static final int RENT_STATUS_RENTER_CLAIM_RETURNED = 5;
    public static final int RENT_STATUS_OWNER_CONFIRM_RETURNED = 6;
    public static final int RENT_STATUS_END = 7;


    /**
     * Codes from 100 up name how a rental ended early: rejection, cancellation or payment timeout,
     * with 200 for a close by customer service.
     */
    public static final int RENT_STATUS_OWNER_REJECTED_BEFORE_ACCEPT = 100;
    public static final int RENT_STATUS_RENTER_CANCELED_BEFORE_ACCEPT = 102;
    public static final int RENT_STATUS_OWNER_REJECTED_AFTER_ACCEPT = 103;
    public static final int RENT_STATUS_PAY_OVER_TIME = 104;
    public static final int RENT_STATUS_RENTER_CANCELED_AFTER_ACCEPT = 105;
    public static final int RENT_STATUS_CS_PROCESS_END = 200;

    // Cached standard tag list keys
    public static final String KEY_STANDARD_TAG_FOR_ADD_ITEM = "standard_tag_list_of_add_item";
    public static final String KEY_STANDARD_TAG_FOR_DISCOVERY_PAGE = "standard_tag_list_of_portal_page";

    /**
     * Evaluates to 0.46875, the 300-to-640 ratio; multiplying a 640-pixel width by it gives 300.
     */
    public static final float SC_IMAGE_PROPORTION = 300f / 640;

    public static final int MAX_PHOTO_SIZE = 1024;

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
