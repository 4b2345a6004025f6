/*
 * Gathers app-wide constants in one static class: .ini file names, map and parameter keys, short
 * codes, OAuth scope lists and service URLs. It also holds four shared state singletons and a
 * mutable key-value map that any code can reach. Many fields are public static but not final, so
 * any caller can reassign them at run time, and readers then see the last value written. Static
 * final String literals are compile-time constants that get inlined into callers, so reading them
 * does not initialize this class. Touching a non-constant member such as userState or KVS does
 * initialize it, and that runs all four getInstance() calls.
 */
package com.quararo.app.constant;

import com.quararo.state.ProductEditState;
import com.quararo.state.TourismEditState;
import com.quararo.state.UserState;
import com.quararo.state.WechatPayState;

import java.util.HashMap;
import java.util.Map;

public class AppConst{
	public static final String va="1";
	public static final String vv="0";
	
	
	/**
	 * Outcome labels compared as case-sensitive strings, so "error" does not equal ERROR.
	 */
	public static final String ERROR="Error";	
	public static final String FAULT="Fault";
	public static final String SUCCESS="Success";
	public static final String OFF="off";
	public static final String ON="on";
	public static final String SOURCE_APP="app";
	
	/**
	 * Each value is a bare file name with no directory part.
	 */
	public static final String PNTAR_INI="pntar.app.ini";
	public static final String PACKAGE_INI="package.app.ini";
	public static final String APP_VERSION_INI="appv.pntar.ini";
	public static final String CURRENT_CHANNEL_INI="picked_channel.pntar.ini";
	public static final String UNAME_USER_INI="uname.user.ini";
	public static final String USER_PRIVACY_INI="privacy.tour.ini";
	public static final String LOGGED_USER_INI="log_ui.pntar.ini";
	public static final String ITEM_SKIPPED_INI="is.pntar.ini";
	public static final String BROWSED_ITEMS_INI="browsed_items.pntar.ini";
	public static final String BROWSED_TOURISM_ITEMS_INI="browsed_tourism_items.pntar.ini";
	public static final String LOGGED_UID_INI="log_uid.pntar.ini";
	public static final String MAIN_LOADED_INI="ml.pntar.ini";
	
	
	public static final String COOKIE_UP="cookie_up";
	public static final String COOKIE_UN="cookie_un";
	public static final String USER="user";
	public static final String USER_NAME="userName";
	public static final String REAL_NAME="realName";
	public static final String ERROR_MAP="errorMap";
	public static final String SUCCESS_FLAG="successFlag";
	
	public static final String TOP_GROUP_BUY_ITEMS = "top_group_buy_items";
	public static final String TOP_POPULAR_ITEMS = "top_popular_items";
	public static final String TOP_TOURISM_ITEMS = "top_tourism_items";
	public static final String HOT_ITEMS = "hot_items";
	public static final String HOME = "home";
	public static final String PROFILE = "profile";
	public static final String LOGGED_USER="log_ui";
	public static final String PHOTO_LIST="photos";
	public static final String INFO_MAP="infoMap";
	
	/**
	 * RESULT_LIST and RESULT_COUNT are not final, unlike MSG_COUNT, so reassigning either changes
	 * the key that every later lookup uses.
	 */
	public static String RESULT_LIST = "rl";
	public static String RESULT_COUNT = "rc";
	public static final String MSG_COUNT="mc";
	public static final String ITEM_COUNT="i_c";
	public static final String TOTAL_AMOUNT="t_a";
	public static final String START_INDEX = "si";
	public static final String PAGENATION = "pagenation";
	public static final String PRODUCT_LIST="products";
	public static final String NEIGHBORHOOD_LIST="neighbors";
	public static final String BIZ_LIST="bizs";
	public static final String LISTS_LIST="lists_list";
	public static final String REPLY_LIST="replies";
	public static final String REVIEW_LIST="reviews";
	
	/**
	 * Codes are held as strings, so compare them with equals(): "2" and the int 2 never match.
	 */
	public static final String  SPECIAL_GROUP_BUY = "2";
	public static final String SPECIAL_SPECIAL = "1";
	
	/**
	 * Has the same value "item" as ITEM below, so the two are interchangeable as keys.
	 */
	public static final String COMMON_ITEM="item";
	public static final String BROWSED_ITEMS="browsed_items";
	public static final String BIZ="biz";
	public static final String PRODUCT="pro";
	
	public static final String PRO_ID_P="pro_id";
	public static final String PRO_PHOTO_P="pro_p";
	public static final String PRO_NAME_P="pro_n";
	public static final String PRO_TAG_P="pro_t_p"; 
	public static final String PRICE_ORI_P="p_o";
	public static final String PRICE_P="p";
	public static final String QUNIT_P="qu";
	public static final String QUNTITY_P="q";
	
	public static final String CATEGORY_NAV="cat_nav";
	public static final String CATEGORY_TEXT="cats_text";
	/**
	 * Not final; concatenating a suffix such as "3" yields "cat_3".
	 */
	public static String CAT_IMG_PREFIX="cat_";
	
	/**
	 * Method names are lower case, so a comparison against "POST" needs equalsIgnoreCase.
	 */
	public static String HTTP_POST="post";
	public static String HTTP_GET="get";
	public static String ITEM="item";
	public static String USER_ID="user_id";
	
	public static String T_ANDROID="android_pntar";
	public static String T_IOS="ios_pntar";
	
	public static String SNS_QQ="qzone_pntar";
	public static String SNS_SINA_WEIBO="sina_pntar";
	public static String SNS_RENREN="renren_pntar";
	public static String SNS_KAIXIN="kaixin_pntar";
	public static String SNS_WEIXIN="weixin_pntar";
	
	public static String WEIBO_AK="wb_ak";
	public static String WEIBO_AS="wb_as";
	public static String WEIBO_TOKEN_URL = "wb_tu";
	public static String WEIBO_API = "wb_api";
	/**
	 * One comma-separated scope string with no spaces; the + joins of literals fold at compile
	 * time, so it stays a constant.
	 */
	public static final String WEIBO_SCOPE="email,direct_messages_read,direct_messages_write,"+                       
										  "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"+
										  "follow_app_official_microblog,"+ "invitation_write";
	public static final String WEIBO_REDIRECT_URL="https://www.travel-app.example/login";
	public static final String WEIBO_USER_URL="https://api.weibo.com/2/users/show.json";
	public static final String WEIBO_POST_URL="https://upload.api.weibo.com/2/statuses/upload.json";
	
	/**
	 * Parameter names are camelCase and case-sensitive, so they must be sent exactly as written.
	 */
	public static String QQ_PARAM_TITLE = "title";
	public static String QQ_PARAM_TARGET_URL = "targetUrl";
	public static String QQ_PARAM_SUMMARY = "summary";
	public static String QQ_PARAM_IMAGE_URL = "imageUrl";
	public static String QQ_PARAM_APP_NAME = "appName";
	public static String QQ_GRAPH_SIMPLE_USER_INFO = "https://graph.qq.com/user/get_user_info";
	/**
	 * A single comma-separated list of fifteen scopes with no spaces between them.
	 */
	public static final String QQ_SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,"+                       
			  "add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
	
	public static String WEIXIN_AK="wx_ak";
	public static String WEIXIN_AS="wx_as";
	public static String WEIXIN_API="wx_api";
	
	public static String NEXT_CHECK_TIME = "nct";
	public static String LATEST_VERSION = "lv";
	
	public static String LISTS_TYPE="lists_t";
	public static String STORIES_TYPE="stories_t";
	
	/**
	 * BROWSING_BY_TOURISM is final, but BROWSING_BY_MODE is not and can be reassigned.
	 */
	public static final String BROWSING_BY_TOURISM="BBT";
	public static String BROWSING_BY_MODE="BBP";
	
	public static String DATA_TYPE_PRODUCTS="PRODUCTS";
	public static String DATA_TYPE_TOURISM="TOURISM";
	
	public static String TOURISM_LISTS_00="t_00";
	
	/**
	 * Joins the values of STORY_TOURISM and STORY_FARM, in that order; splitting on "," gives the
	 * two codes "s01" and "s00".
	 */
	public static String TOURISM_STORIES_TYPES="s01,s00";
	
	public static String STORY_FARM="s00";
	public static String STORY_TOURISM="s01";
	public static String STORY_SHOPPING="s02";
	public static String STORY_FOOD="s03";
	/**
	 * "s0" is a prefix of every other story code, so a startsWith("s0") test matches all five
	 * codes, while equals matches only this one.
	 */
	public static String STORY_OTHERS="s0";
	
	public static final String BODY="body";
	
	/**
	 * Four distinct int codes numbered 1 to 4, kept separate from the string codes below.
	 */
	public static final int SPECIAL_CONSTRAINT_DELIVER_FEE_FREE_AMOUNT=1;
	public static final int SPECIAL_CONSTRAINT_MONEY_RETURN_AMOUNT=2;
	public static final int SPECIAL_CONSTRAINT_DISCOUNT_AMOUNT=3;
	public static final int SPECIAL_CONSTRAINT_BUY_WITH_GIFT=4;
	
	
	public static final String SPECIAL_CONSTRAINT_PRIVILEGE="SCP";
	public static final String SPECIAL_CONSTRAINT_MIN_GROUPS="SCMG";
	
	public static final String APP_DOWNLOAD_PIC_URL="https://www.travel-app.example/image/app_android.png";
	
	/**
	 * Mutable limit, 9 by default, so a runtime assignment changes it for every reader.
	 */
	public static int MAX_PHOTO_COUNT=9;
	
	/**
	 * Off by default; it is not final, so code can switch it on at run time.
	 */
	public static boolean SHOW_ADS=false;
	public static String QQ_APP_ID="YOUR_QQ_APP_ID";
	public static String QQ_AD1_POST_ID="YOUR_QQ_AD_POS_ID";
	
	/**
	 * Not final, like the ids above, so it can be assigned before use.
	 */
	public static String InterteristalPosID="YOUR_INTERSTITIAL_POS_ID";
	
	/**
	 * The parenthesised selector asks the profile endpoint for five fields.
	 */
	public static String LINKEDIN_PROFILE_URL="https://api.linkedin.com/v1/people/~:(first-name,last-name,picture-url,email-address,public-profile-url)";
	
	
	/**
	 * Each field is set once, when the class initializes, from that state class's getInstance().
	 */
	public static UserState userState = UserState.getInstance();
	public static ProductEditState proEditState = ProductEditState.getInstance();
	public static TourismEditState tourismEditState = TourismEditState.getInstance();
	public static WechatPayState wechatPayState = WechatPayState.getInstance();
	
	/**
	 * Starts empty; get() returns null for a missing key, and a HashMap shared across threads
	 * needs outside synchronization.
	 */
	public static Map<String, String> KVS = new HashMap<>();
}
