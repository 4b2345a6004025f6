/*
 * Holds the application's shared constants as public static fields on a single class. Some are
 * literals and the rest are read through Configuration.getString when the class is initialized.
 * The literals cover user-facing Chinese messages, request and facet keys, separator strings and
 * integer status codes. Every field except the SPECIAL_CONSTRAINT_* and SPECIAL_* group is
 * non-final, so any code can reassign it at run time. The values are read by field access and the
 * class has no methods.
 */
package com.quararo.app.constant;

import com.quararo.assistant.Utils;
import com.quararo.util.Configuration;

/**
 * Static initializers run top to bottom the first time a non-constant field is touched. A
 * configuration read that throws there surfaces as ExceptionInInitializerError, and every later
 * access to the class then fails with NoClassDefFoundError.
 */
public class LesConst{
	/**
	 * Both image roots end in a slash, so a file name can be appended directly with no separator.
	 */
	public static String DYN_IMAGE_ROOT = "com/les/drawable/resource/";
	public static String PROMOTION_IMAGE_ROOT = "promotion_image/";
	/**
	 * These values come from Configuration once, at class initialization; a later configuration
	 * change is not seen unless the field is reassigned.
	 */
	public static String WEBSITE_ROOT = Configuration.getString("website_root");
	public static String WEB_SERVICE_ROOT = Configuration.getString("ws_root");
	public static String VIDEO_WEB_SERVICE_ROOT = Configuration.getString("video_ws_root");
	/**
	 * Numeric settings in this group pass the configuration string through Utils.toIntValue, not
	 * Integer.valueOf, so how a missing or non-numeric value turns into an int depends on that
	 * helper.
	 */
	public static int DEFAULT_LIST_SIZE = Utils.toIntValue(Configuration.getString("default_list_size"));
	public static int DEFAULT_CAT_SET_SIZE = Utils.toIntValue(Configuration.getString("default_cat_set_size"));
	public static int LIST_PAGE_SIZE = Utils.toIntValue(Configuration.getString("list_page_size"));
	public static int MAX_REPLY_LEN = Utils.toIntValue(Configuration.getString("max_reply_len"));
	public static int COMMON_APP_COLUMN_SIZE = Utils.toIntValue(Configuration.getString("common_app_column_size"));
	public static int PAGER_BAR_SIZE =  Utils.toIntValue(Configuration.getString("pager_bar_size"));
	
	/**
	 * These two stay raw strings even though their names suggest a list and a range; callers parse
	 * them.
	 */
	public static String NEARBY_CAT_LIST = Configuration.getString("nearby_cat_list");
	public static String POPULAR_RATING_RANGE = Configuration.getString("popular_rating_range");
	public static int DEFAULT_PHOTO_LIST_SIZE = Utils.toIntValue(Configuration.getString("default_photo_list_size"));
	public static String GAME1_URL = Configuration.getString("g_url");
	public static int UPLOADING_VIDEO_MAX_SIZE = Utils.toIntValue(Configuration.getString("upload_file_size_max"));
	
	/**
	 * Base strings for business photos, one per size key read from configuration; BLANK_BIZ_PHOTO
	 * is the configured fallback image.
	 */
	public static String BIZ_PHOTO_20_BASE = Configuration.getString("biz_photo_20_base");
	public static String BIZ_PHOTO_30_BASE = Configuration.getString("biz_photo_30_base");
	public static String BIZ_PHOTO_40_BASE = Configuration.getString("biz_photo_40_base");
	public static String BIZ_PHOTO_60_BASE = Configuration.getString("biz_photo_60_base");
	public static String BIZ_PHOTO_100_BASE = Configuration.getString("biz_photo_100_base");
	public static String BIZ_PHOTO_120_BASE = Configuration.getString("biz_photo_120_base");
	public static String BIZ_PHOTO_250_BASE = Configuration.getString("biz_photo_250_base");
	public static String BIZ_PHOTO_NORMAL_BASE = Configuration.getString("biz_photo_normal_base");
	public static String BIZ_PHOTO_ORIGINAL_BASE = Configuration.getString("biz_photo_original_base");
	public static String BIZ_PHOTO_NORMAL_THUMB_BASE = Configuration.getString("biz_photo_normal_thumb_base");
	public static String BLANK_BIZ_PHOTO = Configuration.getString("blank_biz_photo");
	
	/**
	 * The user photo bases mirror the business ones but have no original-size entry, and the blank
	 * images come in four named sizes instead of one.
	 */
	public static String USER_PHOTO_20_BASE = Configuration.getString("user_photo_20_base");
	public static String USER_PHOTO_30_BASE = Configuration.getString("user_photo_30_base");
	public static String USER_PHOTO_40_BASE = Configuration.getString("user_photo_40_base");
	public static String USER_PHOTO_60_BASE = Configuration.getString("user_photo_60_base");
	public static String USER_PHOTO_100_BASE = Configuration.getString("user_photo_100_base");
	public static String USER_PHOTO_120_BASE = Configuration.getString("user_photo_120_base");
	public static String USER_PHOTO_250_BASE = Configuration.getString("user_photo_250_base");
	public static String USER_PHOTO_NORMAL_BASE = Configuration.getString("user_photo_normal_base");
	public static String USER_PHOTO_NORMAL_THUMB_BASE = Configuration.getString("user_photo_normal_thumb_base");
	public static String BLANK_USER_EXTRA_SMALL = Configuration.getString("blank_user_extra_small");
	public static String BLANK_USER_SMALL = Configuration.getString("blank_user_small");
	public static String BLANK_USER_MEDIUM = Configuration.getString("blank_user_medium");
	public static String BLANK_USER_NORMAL = Configuration.getString("blank_user_normal");
	/**
	 * A fixed Chinese greeting; unlike the configured values above it cannot be changed without
	 * recompiling.
	 */
	public static String FRIEND_CONFIRM_MESSAGE = "很高兴认识你.";
	
	/**
	 * The visibility levels are 1 to 3, with owner-only lowest and everyone highest, so the
	 * numeric order matches widening audience.
	 */
	public static int VISIBLE_OWNER = 1;
	public static int VISIBLE_FRIENDS = 2;
	public static int VISIBLE_EVERYONE = 3;
	/**
	 * The default birthday is fixed in yyyy-MM-dd form, so any parser reading it must expect that
	 * pattern.
	 */
	public static String DEFAULT_BIRTHDAY = "1980-12-31";
	
	/**
	 * Short keys and flag strings; TRUE and FALSE are the lowercase text that Boolean.parseBoolean
	 * accepts.
	 */
	public static String LOG_ATG_DEFAULT = "lad";
	public static String BODY = "body";
	public static String ERROR_MSG = "err";
	public static String SUCCEED_MSG = "success";
	public static String LOGGED_IN = "logged_in";
	public static String NOT_LOGGED_IN = "请先登录你的账户.";
	public static String TRUE = "true";
	public static String FALSE = "false";
	public static String THREAD_TAG = "tt";
	/**
	 * If these separators are passed to String.split, which takes a regular expression, each of
	 * them matches literally because none holds a regex metacharacter.
	 */
	public static String VALUE_SP = "<@>";
	public static String OBJECT_SP = ",";
	public static String PAIR_VALUE_SP = ":";
	public static String PAIR_SP = " ";
	public static String EMPTY_VALUE = "";
	
	/**
	 * ALL and NONE share -1, so a stored -1 alone does not say which was meant; NO0 and NO1 carry
	 * the same values as NO and YES.
	 */
	public static int ALL = -1;
	public static int NONE = -1;
	public static int NO = 0;
	public static int YES = 1;
	public static int NO0 = 0;
	public static int NO1 = 1;
	public static int NO2 = 2;
	/**
	 * The codes 9999 and 10001 lie far outside the small status ranges used elsewhere in this
	 * class.
	 */
	public static int ERROR = 9999;
	public static int CONN_UNAVAILABLE = 10001;
	public static String BR_TAG = "<br/>";
	/**
	 * The scheme prefixes include the "://" part, so a test such as url.startsWith(HTTP_TAG)
	 * matches only a full scheme prefix.
	 */
	public static String HTTP_TAG = "http://";
	public static String HTTPS_TAG = "https://";
	/**
	 * "utf-8" and "utf8" are both names that Java's Charset lookup resolves to UTF-8; CODE_200
	 * holds the HTTP success status as text, not as an int.
	 */
	public static String UTF_8 = "utf-8";
	public static String CODE_200 = "200";
	public static String UTF8 = "utf8";
	public static String TEXT_HTML = "text/html";
	
	/**
	 * Unlike the earlier group, these use Integer.valueOf, which throws NumberFormatException for
	 * a null, empty or non-numeric setting and so breaks class initialization.
	 */
	public static int COMMON_PAGE_SIZE = Integer.valueOf(Configuration.getString("common_page_size"));
	public static int COMMON_LIST_COUNT = Integer.valueOf(Configuration.getString("common_list_count"));
	public static int COMMON_TOP_COUNT = Integer.valueOf(Configuration.getString("common_top_count"));
	public static int DATA_SET_IN_OWN_PAGE_COUNT = Integer.valueOf(Configuration.getString("data_set_in_own_page_count"));
	public static int COMMON_GALLERY_SIZE = Integer.valueOf(Configuration.getString("common_gallery_size"));
	
	/**
	 * These six are static final with literal initializers, making them compile-time constants:
	 * other classes inline their values when compiled, may use them as switch case labels, and can
	 * read them without initializing this class.
	 */
	public static final String SPECIAL_CONSTRAINT_PRIVILEGE = "SCP";
	public static final String SPECIAL_CONSTRAINT_MIN_GROUPS = "SCMG";
	public static final int SPECIAL_CONSTRAINT_DELIVER_FEE_FREE_AMOUNT = 0;
	public static final int SPECIAL_CONSTRAINT_MONEY_RETURN_AMOUNT = 1;
	public static final int SPECIAL_CONSTRAINT_DISCOUNT_AMOUNT = 2;
	public static final int SPECIAL_CONSTRAINT_BUY_WITH_GIFT = 3;
	
	/**
	 * Also compile-time constants, so changing them requires recompiling every class that refers
	 * to them.
	 */
	public static final int SPECIAL_SPECIAL = 1;
	public static final int SPECIAL_GROUP_BUY = 2;
	
	/**
	 * The sort keys pair a field with a _desc suffix, with the exception of relevance; PAGE_HREF
	 * and PAGE_SIZE are two-letter keys.
	 */
	public static String SORT_BY_RELEVANCE = "relevance";
	public static String ADD_TIME_DESC = "addtime_desc";
	public static String RATNG_DESC = "rating_desc";
	public static String VIEW_COUNT_DESC = "viewcount_desc";
	public static String HOT_COUNT_DESC = "hotcount_desc";
	public static String PAGE_HREF = "ph";
	public static String PAGE_SIZE = "ps";
	public static String ERROR_404 = "404";
	public static String ERROR_500 = "500";
	public static String REPLY_COUNT = "reply_count";
	
	/**
	 * User-facing success and failure messages in Chinese, meant to be shown as they are.
	 */
	public static String PASS_RESETED = "密码设置完成";
	public static String ACTION_SUCCEED = "已提交";
	public static String UPDATE_SUCCEED = "已更新";
	public static String UPDATE_FAILED = "更新失败";
	public static String FOLLOW_SUCCEED = "关注成功";
	/**
	 * FOLLOW_FAILED reports a failed follow; FAN_OF_REMOVED reports a cancelled one.
	 */
	public static String FOLLOW_FAILED = "关注失败";
	public static String ACTION_FAILED = "操作失败";
	public static String FAV_SUCCEED = "已收藏";
	public static String LIKED = "已赞";
	public static String DOWNLOAD_FAILED = "下载失败";
	public static String ADDED = "已添加";
	public static String ADDING_FAILED = "添加失败";
	public static String REPLIED = "已回复";
	public static String SUBSCRIBED = "已订阅";
	public static String JOINED = "已加入";
	public static String REMOVED = "已删除";
	public static String REMOVING_FAILED = "删除失败";
	public static String CLEARING_FAILED = "清空失败";
	public static String FAV_CANCELED = "已取消收藏";
	public static String FAV_FAILED = "收藏失败";
	
	public static String VOTE_SUCCEED = "投票已成功";
	public static String POST_FAILED = "发送失败";
	public static String POST_SUCCEED = "已发送";
	
	/**
	 * Longer status texts: the "...中..." entries mark work in progress, while the others report an
	 * outcome or an unavailable connection.
	 */
	public static String SESSION_INVALID = "会话已过期，请重新登录。";
	public static String DATA_EMPTY = "没有符合条件的搜索结果。";
	public static String DATA_UNLOADED = "加载失败！";
	public static String PHOTO_UNLOADED = "图片加载失败，请稍候重试！";
	public static String NO_MORE = "抱歉，找不到更多结果。";
	public static String DATA_POSTING = "提交中...";
	public static String DATA_SAVING = "保存中...";
	public static String DATA_CREATING = "创建中...";
	public static String DATA_SAVED = "已保存！";
	public static String SENDING = "发送中...";
	public static String UPLOADING = "上传中...";
	public static String PIC_UPLOADING = "图片上传中，请稍候...";
	
	public static String PIC_UPLOADING_FAILED = "照片上传失败，请稍候重试！";
	public static String UPLOADING_FAILED = "图片上传失败，请稍候重试！";
	public static String DATA_POSTING_FAILED = "提交失败！";
	public static String DATA_INVALID = "数据无效，请检查。";
	public static String DATA_LOADING = "加载中...";
	public static String VALIDATING = "验证中...";
	public static String PAYING = "支付中...";
	public static String DATA_POSTED = "已发送！";
	public static String FRIEND_ADDED = "好友添加成功";
	public static String FRIEND_REMOVED = "好友删除成功";
	public static String FAN_REMOVED = "粉丝删除成功";
	public static String FAN_OF_REMOVED = "已取消关注";
	public static String MSG_POSTED = "消息已发送";
	public static String DATA_DELETING = "删除中...";
	public static String PHOTO_FINISHED = "照片浏览结束";
	public static String EMAIL_NOT_VALID = "邮箱格式错误";
	public static String SERVER_NOT_AVAILABLE = "服务器连接不可用，请稍候重试。";
	public static String CONN_NOT_AVAILABLE = "连接不可用，请稍候重试。";
	
	/**
	 * Request and result keys; the facet names are field identifiers such as "cityid", distinct
	 * from the CITIES and COUNTIES list keys.
	 */
	public static String CATEGORIES = "categories";
	public static String HOT_BIZ_LIST = "hb_lst";
	public static String BIZS_NEARBY = "bizs_nearby";
	public static String POP_CATEGORIES = "pop_categories";
	public static String ALL_CATEGORIES = "all_categories";
	public static String NEIGHBORS = "neighbors";
	public static String PROPERTIES = "properties";
	public static String CITIES = "cities";
	public static String COUNTIES = "counties";
	public static String FILTER_BY_CATEGORY = "fc";
	public static String LAST_ITEM = "li";
	public static String EVERYTHING = "everything";
	public static String FACET_CITY = "cityid";
	public static String FACET_COUNTY = "countyid";
	public static String FACET_CFLT = "cflt";
	public static String FACET_CATEGORY = "category";
	public static String SIGNIN = "signin";
	public static String REAL_NAME = "real_name";
	public static String INTEREST = "interest";
	public static String USER_NAME = "user_name";
	public static String PASS = "pass";
	public static String SUBMIT = "submit";
	
	public static String CAT = "cat";
	public static String BEST_OF = "最好的";
	public static String PRO_BROWING_HISTORY = "pro_bh";
	
	public static String LOGIN_EMAIL = "login_email";
	public static String LOGIN_PASS = "login_pass";
	
	/**
	 * REVIEW_TYPE_BIZ_PRODUCT and ITEM_TYPE_BIZ_PRODUCT hold the same literal, and since Java
	 * interns string literals they are even the same object.
	 */
	public static String REVIEW_TYPE_BIZ = "BIZ";
	public static String REVIEW_TYPE_BIZ_PRODUCT = "BIZ_PRODUCT";
	public static String REVIEW_TYPE_BIZ_PHOTO = "BIZ_PHOTO";
	
	/**
	 * Size keys in photo base names are text: "100" here is a string, not a number.
	 */
	public static String PHOTO_100 = "100";
	public static String PHOTO_NORMAL = "normal";
	public static String PHOTO_ORIGINAL = "original";
	
	/**
	 * The default location is stored twice, as a Chinese display name and as a lowercase code;
	 * changing one alone leaves them out of step.
	 */
	public static String DEFAULT_LOCATION = "北京";
	public static String DEFAULT_LOCATION_CODE = "beijing";
	public static String LOC = "loc";
	public static String LOC_CODE = "loc_code";
	
	/**
	 * PICK_ONE at -1 stands apart from the two real options 1 and 2.
	 */
	public static int PICK_ONE = -1;
	public static int DELIVERY = 1;
	public static int PICK_UP = 2;
	
	/**
	 * Payment options are 0 and 1.
	 */
	public static int PAY_BY_CASH = 0;
	public static int PAY_ONLINE = 1;
	
	/**
	 * Time options run 0 to 3, with OTHER last.
	 */
	public static int AS_SOON_AS_POSSIBLE = 0;
	public static int WORK_DAY = 1;
	public static int WEEKEND = 2;
	public static int OTHER = 3;
	
	/**
	 * Most TOP_n values are read from configuration, so a configured TOP_5 need not equal 5; the
	 * ones set as literals here are fixed.
	 */
	public static int TOP_1 = Utils.toIntValue(Configuration.getString("top_1"));
	public static int TOP_2 = Utils.toIntValue(Configuration.getString("top_2"));
	public static int TOP_3 = Utils.toIntValue(Configuration.getString("top_3"));
	public static int TOP_4 = Utils.toIntValue(Configuration.getString("top_4"));
	public static int TOP_5 = Utils.toIntValue(Configuration.getString("top_5"));
	public static int TOP_6 = Utils.toIntValue(Configuration.getString("top_6"));
	public static int TOP_7 = Utils.toIntValue(Configuration.getString("top_7"));
	public static int TOP_8 = Utils.toIntValue(Configuration.getString("top_8"));
	/**
	 * TOP_9 and TOP_16 through TOP_90, apart from TOP_25, are literals and ignore configuration.
	 */
	public static int TOP_9 = 9;
	public static int TOP_10 = Utils.toIntValue(Configuration.getString("top_10"));
	public static int TOP_14 = Utils.toIntValue(Configuration.getString("top_14"));
	public static int TOP_15 = Utils.toIntValue(Configuration.getString("top_15"));
	public static int TOP_20 = Utils.toIntValue(Configuration.getString("top_20"));
	public static int TOP_16 = 16;
	public static int TOP_24 = 24;
	public static int TOP_30 = 30;
	public static int TOP_36 = 36;	
	public static int TOP_25 = Utils.toIntValue(Configuration.getString("top_25"));
	public static int TOP_90 = 90;
	public static int TOP_100 = Utils.toIntValue(Configuration.getString("top_100"));
	public static int TOP_500 = Utils.toIntValue(Configuration.getString("top_500"));
	
	/**
	 * Order states run 0 to 5 in the order of an order's progress, so a range check such as state
	 * < ORDER_FINISHED covers states 0 to 3.
	 */
	public static int ORDER_UNACCEPTED = 0;
	public static int ORDER_ACCEPTED = 1;
	public static int ORDER_PREPARING = 2;
	public static int ORDER_DELIVERING = 3;
	public static int ORDER_FINISHED = 4;
	public static int ORDER_CANCELED = 5;
	
	/**
	 * Values in this group overlap those in the next one (3 and 4 appear in both), so a code is
	 * meaningful only together with knowing which group it comes from.
	 */
	public static int BIZ_TO_BIZ = 3;
	public static int USER_TO_USER = 4;
	public static int USER_TO_USER_FRIEND = 5;
	
	/**
	 * Direction codes 1 to 6, each pair of opposite directions taking consecutive values.
	 */
	public static int SYS_TO_BIZ = 1;
	public static int BIZ_TO_SYS = 2;
	public static int SYS_TO_USER = 3;
	public static int USER_TO_SYS = 4;
	public static int USER_TO_BIZ = 5;
	public static int BIZ_TO_USER = 6;
	
	/**
	 * The only lowercase field here; it starts at 0 and nothing in this class assigns it.
	 */
	public static int windowWidth = 0;
	
	/**
	 * Read flags are 0 for unread and 1 for read.
	 */
	public static int UN_READ = 0;
	public static int READ = 1;
	public static String LOGO_IMG = "favicon_m";
	
	/**
	 * Message kind keys as strings, separate from the integer direction codes above.
	 */
	public static String USER_TO_USER_MSG = "user_to_user";
	public static String BIZ_TO_USER_MSG = "biz_to_user";
	public static String SYS_TO_USER_MSG = "sys_to_user";

	/**
	 * Source tags identify the client kind as lowercase text.
	 */
	public static String SOURCE_FROM_APP = "app";
	public static String SOURCE_FROM_ANDROID = "android";
	public static String SOURCE_FROM_IOS = "ios";
	
	public static String DATA_INSERTED = "d_i";
	public static String DATA_DELETED = "d_d";
	
	public static String MEMBER = "user";
	public static String BIZ = "biz";
	public static String BIZ_OWNER = "biz_owner";
	public static String TAG = "tag";
	public static String PNTAR = "pntar";
	public static String PNTAR_EMBED = "pntar_embed";
	
	/**
	 * Product groups and sale types are numeric strings, so they must be compared with equals, not
	 * as ints.
	 */
	public static String PRODUCT_GROUP_0 = "0";
	public static String PRODUCT_GROUP_1 = "1";
	public static String PRODUCT_GROUP_2 = "2";
	public static String PRODUCT_GROUP_3 = "3";
	
	/**
	 * Product type ids are strings counting down from "10" to "1"; sorted as strings "10" comes
	 * before "2", so numeric order needs parsing first.
	 */
	public static String PRODUCT_TYPE_ID_FLOWERS = "10";
	public static String PRODUCT_TYPE_ID_PERSONAL = "9";
	public static String PRODUCT_TYPE_ID_FAMILY = "8";
	public static String PRODUCT_TYPE_ID_FARM = "7";
	public static String PRODUCT_TYPE_ID_OTHERS = "6";
	public static String PRODUCT_TYPE_ID_EGGS = "5";
	public static String PRODUCT_TYPE_ID_GRAINS = "4";
	public static String PRODUCT_TYPE_ID_SPECIAL = "3";
	public static String PRODUCT_TYPE_ID_NUTS = "2";
	public static String PRODUCT_TYPE_ID_FRUIT = "1";
	
	/**
	 * Sale types 0 to 2, stored as text.
	 */
	public static String SALE_TYPE_0 = "0";
	public static String SALE_TYPE_1 = "1";
	public static String SALE_TYPE_2 = "2";

	/**
	 * Two-letter codes for the "others" choices of unit and code.
	 */
	public static String UNIT_CODE_OTHERS = "UO";
	public static String CODE_OTHERS = "CO";
	
	/**
	 * Two-letter section keys, each starting with A.
	 */
	public static String ABOUT_PRODUCT = "AP";
	public static String ABOUT_DELIVERY = "AD";
	public static String ABOUT_CAUTION = "AC";
	public static String ABOUT_LOCATION = "AL";
	
	/**
	 * Gender values are 0, 1 and 3.
	 */
	public static int MALE = 0;
	public static int FEMALE = 1;
	public static int OTHERS = 3;
	
	/**
	 * Item type strings in the same upper-case style as the review types.
	 */
	public static String ITEM_TYPE_BIZ_PRODUCT = "BIZ_PRODUCT";
	public static String ITEM_TYPE_BIZ_TOURISM = "BIZ_TOURISM";
	
	public static String NICKNAME = "nickname";
}
