/*
 * Holds a fixed table of named int constants, all gathered in one nested class, for other code to
 * look up by name. Nothing here runs or keeps changing state. Every field is static, final and set
 * from an int literal, so each is a compile-time constant that the Java compiler copies straight
 * into any class that reads it. A changed value therefore only reaches those callers once they are
 * recompiled too.
 */
package speedtest.apptest.master;

/**
 * Acts only as a namespace: besides the nested class it declares no fields or methods of its own.
 */
public final class AppResources {
    /**
     * Entries are sorted by name in character-code order, with all upper-case names first and
     * digits before underscores, but the values are not sorted. For example, action0 holds
     * 2131755285 while the next entry, action_bar, holds 2131755139. Each value is a constant
     * expression, so any of them can serve as a case label in a switch. Two labels with the same
     * value in one switch would not compile.
     */
    public static final class ViewIds {
        /**
         * ALT through SYM are a run of six consecutive values, 2131755092 up to 2131755097, in the
         * same order as their names. The run goes on with always at 2131755098, collapseActionView
         * at 2131755099, ifRoom at 2131755100, never at 2131755101 and withText at 2131755102.
         */
        public static final int ALT = 2131755092;
        public static final int CTRL = 2131755093;
        public static final int FUNCTION = 2131755094;
        public static final int META = 2131755095;
        public static final int SHIFT = 2131755096;
        public static final int SYM = 2131755097;
        public static final int about = 2131755190;
        public static final int action0 = 2131755285;
        public static final int action_bar = 2131755139;
        /**
         * This value, 2131755008, starts a short run: action_bar_spinner holds 2131755009 and
         * action_menu_divider holds 2131755010.
         */
        public static final int action_bar_activity_content = 2131755008;
        public static final int action_bar_container = 2131755138;
        public static final int action_bar_root = 2131755134;
        public static final int action_bar_spinner = 2131755009;
        public static final int action_bar_subtitle = 2131755106;
        public static final int action_bar_title = 2131755105;
        public static final int action_container = 2131755282;
        public static final int action_context_bar = 2131755140;
        public static final int action_divider = 2131755289;
        public static final int action_image = 2131755283;
        public static final int action_menu_divider = 2131755010;
        public static final int action_menu_presenter = 2131755011;
        public static final int action_mode_bar = 2131755136;
        public static final int action_mode_bar_stub = 2131755135;
        public static final int action_mode_close_button = 2131755107;
        public static final int action_settings = 2131755310;
        public static final int action_text = 2131755284;
        public static final int actions = 2131755297;
        public static final int activity_chooser_view_content = 2131755108;
        /**
         * add, multiply and screen hold 2131755060 to 2131755062, and src_atop, src_in and
         * src_over carry on with 2131755063 to 2131755065. uniform (2131755066) and wrap_content
         * (2131755067) follow, so these eight names share one unbroken stretch of values.
         */
        public static final int add = 2131755060;
        public static final int addDsc = 2131755156;
        public static final int alertTitle = 2131755127;
        public static final int all = 2131755042;
        public static final int always = 2131755098;
        public static final int appBg = 2131755247;
        public static final int appIcon = 2131755244;
        public static final int appList = 2131755165;
        public static final int appName = 2131755245;
        /**
         * appOutline, appIcon, appName, appPerformance and appBg take 2131755243 to 2131755247 in
         * that order, which differs from their sorted order here.
         */
        public static final int appOutline = 2131755243;
        public static final int appP = 2131755255;
        public static final int appPerformance = 2131755246;
        public static final int async = 2131755086;
        /**
         * auto, bottom, center, center_horizontal, center_vertical, end, fill_vertical, left,
         * right, start and top run from 2131755068 to 2131755078 in that order. fill and
         * fill_horizontal are not part of that run; they sit at 2131755083 and 2131755084, after
         * clip_horizontal and clip_vertical at 2131755081 and 2131755082.
         */
        public static final int auto = 2131755068;
        public static final int bBG = 2131755166;
        public static final int back = 2131755224;
        public static final int backTo = 2131755258;
        public static final int basic = 2131755043;
        public static final int beginning = 2131755090;
        public static final int bg = 2131755235;
        public static final int blocking = 2131755087;
        public static final int bodyContent = 2131755223;
        public static final int bottom = 2131755069;
        public static final int btn_rate = 2131755233;
        public static final int btn_record = 2131755232;
        public static final int buttonPanel = 2131755114;
        public static final int callTime = 2131755215;
        public static final int callVal = 2131755219;
        /**
         * cancel (2131755228) and ok (2131755229) are adjacent values, even though their
         * declarations are far apart in this list.
         */
        public static final int cancel = 2131755228;
        public static final int cancel_action = 2131755286;
        public static final int categoryImage = 2131755237;
        public static final int center = 2131755070;
        public static final int center_horizontal = 2131755071;
        public static final int center_vertical = 2131755072;
        public static final int chains = 2131755044;
        public static final int checkHistory = 2131755264;
        public static final int checkbox = 2131755130;
        public static final int chooseBox = 2131755209;
        public static final int chronometer = 2131755293;
        public static final int clip_horizontal = 2131755081;
        public static final int clip_vertical = 2131755082;
        public static final int collapseActionView = 2131755099;
        public static final int connectTime = 2131755214;
        public static final int connectVal = 2131755218;
        public static final int container = 2131755195;
        public static final int content = 2131755179;
        public static final int contentPanel = 2131755117;
        public static final int contentWrapper = 2131755168;
        public static final int coordinator = 2131755196;
        public static final int custom = 2131755124;
        public static final int customPanel = 2131755123;
        public static final int dashboardView = 2131755230;
        public static final int decor_content_parent = 2131755137;
        public static final int default_activity_button = 2131755111;
        public static final int design_bottom_sheet = 2131755198;
        public static final int design_menu_item_action_area = 2131755205;
        public static final int design_menu_item_action_area_stub = 2131755204;
        public static final int design_menu_item_text = 2131755203;
        public static final int design_navigation_view = 2131755202;
        public static final int detail = 2131755222;
        public static final int devideLine = 2131755157;
        public static final int dgHint = 2131755227;
        public static final int dgTitle = 2131755226;
        /**
         * disableHome, homeAsUp, showCustom, showHome, showTitle and useLogo take 2131755049 to
         * 2131755054 in that order.
         */
        public static final int disableHome = 2131755049;
        public static final int divideLine = 2131755191;
        /**
         * A numeric suffix gives no order to the values: divideLine1 is 2131755158, divideLine2 is
         * 2131755266, divideLine3 is 2131755269 and divideLine4 is 2131755221. Code must name each
         * one and must not work one out from another by adding the suffix.
         */
        public static final int divideLine1 = 2131755158;
        public static final int divideLine2 = 2131755266;
        public static final int divideLine3 = 2131755269;
        public static final int divideLine4 = 2131755221;
        public static final int divideLineL = 2131755267;
        public static final int divideLineR = 2131755268;
        /**
         * The four names dnsParse, connectTime, callTime and downloadSpeed take 2131755213 to
         * 2131755216 in that order. dnsVal, connectVal, callVal and downloadVal then take
         * 2131755217 to 2131755220 in the same order, so each name sits four above its partner,
         * e.g. 2131755213 + 4 = 2131755217.
         */
        public static final int dnsParse = 2131755213;
        public static final int dnsVal = 2131755217;
        public static final int download = 2131755173;
        public static final int downloadDsc = 2131755262;
        public static final int downloadN = 2131755274;
        public static final int downloadSpeed = 2131755216;
        public static final int downloadV = 2131755271;
        public static final int downloadVal = 2131755220;
        public static final int drawer_layout = 2131755180;
        public static final int edit_query = 2131755141;
        public static final int end = 2131755073;
        public static final int end_padder = 2131755299;
        /**
         * enterAlways, enterAlwaysCollapsed, exitUntilCollapsed, scroll and snap take 2131755055
         * to 2131755059 in that order.
         */
        public static final int enterAlways = 2131755055;
        public static final int enterAlwaysCollapsed = 2131755056;
        public static final int exitUntilCollapsed = 2131755057;
        public static final int expand_activities_button = 2131755109;
        public static final int expanded_menu = 2131755129;
        public static final int export = 2131755169;
        public static final int fill = 2131755083;
        public static final int fill_horizontal = 2131755084;
        public static final int fill_vertical = 2131755074;
        public static final int fixed = 2131755103;
        public static final int forever = 2131755088;
        public static final int gateIp = 2131755239;
        public static final int gateMask = 2131755240;
        public static final int ghost_view = 2131755012;
        public static final int hide = 2131755211;
        public static final int home = 2131755013;
        public static final int homeAsUp = 2131755050;
        public static final int icon = 2131755113;
        public static final int icon_group = 2131755298;
        public static final int ifRoom = 2131755100;
        public static final int image = 2131755110;
        /**
         * Unlike the divideLine constants, image1 to image6 hold six consecutive values,
         * 2131755159 to 2131755164, rising with the suffix.
         */
        public static final int image1 = 2131755159;
        public static final int image2 = 2131755160;
        public static final int image3 = 2131755161;
        public static final int image4 = 2131755162;
        public static final int image5 = 2131755163;
        public static final int image6 = 2131755164;
        public static final int imageView = 2131755280;
        public static final int image_item = 2131755250;
        public static final int info = 2131755294;
        public static final int italic = 2131755089;
        public static final int item_signal_id = 2131755248;
        public static final int item_signal_level = 2131755249;
        public static final int item_touch_helper_previous_elevation = 2131755014;
        public static final int largeLabel = 2131755194;
        public static final int left = 2131755075;
        public static final int line1 = 2131755015;
        public static final int line3 = 2131755016;
        public static final int listMode = 2131755046;
        public static final int list_item = 2131755112;
        public static final int loading_tv_message = 2131755279;
        public static final int loading_view = 2131755278;
        public static final int masked = 2131755305;
        public static final int media_actions = 2131755288;
        public static final int message = 2131755154;
        public static final int middle = 2131755091;
        public static final int mini = 2131755085;
        public static final int multiply = 2131755061;
        /**
         * nav_manage, nav_share, nav_thumb and nav_select take 2131755306 to 2131755309 in that
         * order, not in the sorted order used here. action_settings continues the run at
         * 2131755310.
         */
        public static final int nav_manage = 2131755306;
        public static final int nav_select = 2131755309;
        public static final int nav_share = 2131755307;
        public static final int nav_thumb = 2131755308;
        public static final int nav_view = 2131755181;
        public static final int navigation_header_container = 2131755201;
        public static final int netType = 2131755170;
        public static final int never = 2131755101;
        public static final int none = 2131755045;
        public static final int normal = 2131755047;
        public static final int notification_background = 2131755295;
        public static final int notification_main_column = 2131755291;
        public static final int notification_main_column_container = 2131755290;
        public static final int ok = 2131755229;
        public static final int packed = 2131755040;
        public static final int padding = 2131755265;
        public static final int parallax = 2131755079;
        /**
         * parent, spread, wrap, packed and spread_inside take 2131755037 to 2131755041 in that
         * order. all, basic, chains and none carry on from 2131755042 to 2131755045.
         */
        public static final int parent = 2131755037;
        public static final int parentPanel = 2131755116;
        public static final int parent_matrix = 2131755017;
        public static final int pin = 2131755080;
        public static final int ping = 2131755172;
        /**
         * The ping, download and upload names come in three aligned triples. The Dsc forms take
         * 2131755261 to 2131755263, the V forms 2131755270 to 2131755272, and the N forms
         * 2131755273 to 2131755275, each time in the order ping, download, upload. A name
         * therefore sits twelve above its Dsc partner and three below its N partner, e.g. pingV
         * 2131755270 = pingDsc 2131755261 + 9 = pingN 2131755273 - 3.
         */
        public static final int pingDsc = 2131755261;
        public static final int pingN = 2131755273;
        public static final int pingV = 2131755270;
        public static final int progressBar = 2131755184;
        public static final int progressContainer = 2131755176;
        public static final int progressHint = 2131755276;
        public static final int progress_circular = 2131755018;
        public static final int progress_horizontal = 2131755019;
        public static final int radio = 2131755132;
        public static final int reStart = 2131755259;
        public static final int reportList = 2131755175;
        public static final int reportProgress = 2131755177;
        public static final int right = 2131755076;
        public static final int right_icon = 2131755296;
        public static final int right_side = 2131755292;
        public static final int rooter = 2131755178;
        public static final int save_image_matrix = 2131755020;
        public static final int save_non_transition_alpha = 2131755021;
        public static final int save_scale_type = 2131755022;
        public static final int screen = 2131755062;
        public static final int scroll = 2131755058;
        public static final int scrollContainer = 2131755225;
        public static final int scrollIndicatorDown = 2131755122;
        public static final int scrollIndicatorUp = 2131755118;
        public static final int scrollView = 2131755119;
        public static final int scrollable = 2131755104;
        public static final int searchInput = 2131755207;
        /**
         * The search group spans 2131755142 to 2131755152, with submit_area at 2131755150 between
         * them. The values rise in the order search_bar, search_badge, search_button,
         * search_edit_frame, search_mag_icon, search_plate, search_src_text and search_close_btn,
         * then submit_area, search_go_btn and search_voice_btn. That is not the sorted order of
         * the names.
         */
        public static final int search_badge = 2131755143;
        public static final int search_bar = 2131755142;
        public static final int search_button = 2131755144;
        public static final int search_close_btn = 2131755149;
        public static final int search_edit_frame = 2131755145;
        public static final int search_go_btn = 2131755151;
        public static final int search_mag_icon = 2131755146;
        public static final int search_plate = 2131755147;
        public static final int search_src_text = 2131755148;
        public static final int search_voice_btn = 2131755152;
        public static final int selectApp = 2131755256;
        public static final int select_dialog_listview = 2131755153;
        public static final int shortcut = 2131755131;
        public static final int showCustom = 2131755051;
        public static final int showHome = 2131755052;
        public static final int showTitle = 2131755053;
        public static final int signal = 2131755188;
        public static final int signallist = 2131755234;
        public static final int smallLabel = 2131755193;
        public static final int snackbar_action = 2131755200;
        public static final int snackbar_text = 2131755199;
        public static final int snap = 2131755059;
        public static final int spacer = 2131755115;
        public static final int speed = 2131755187;
        public static final int split_action_bar = 2131755023;
        public static final int spread = 2131755038;
        public static final int spread_inside = 2131755041;
        public static final int src_atop = 2131755063;
        public static final int src_in = 2131755064;
        public static final int src_over = 2131755065;
        public static final int start = 2131755077;
        public static final int startTest = 2131755277;
        public static final int status_bar_latest_event_content = 2131755287;
        public static final int submenuarrow = 2131755133;
        public static final int submit_area = 2131755150;
        /**
         * swipe_content, swipe_left and swipe_right hold 2131755300 to 2131755302. The next
         * values, 2131755303 to 2131755305, belong to tv_load_more_message, visible and masked.
         */
        public static final int swipe_content = 2131755300;
        public static final int swipe_left = 2131755301;
        public static final int swipe_right = 2131755302;
        public static final int tabMode = 2131755048;
        public static final int tabs = 2131755186;
        public static final int tag_transition_group = 2131755024;
        public static final int tap = 2131755242;
        public static final int testApp = 2131755167;
        public static final int testResults = 2131755260;
        public static final int testSpeed = 2131755208;
        public static final int text = 2131755025;
        public static final int text2 = 2131755026;
        public static final int textHint = 2131755231;
        public static final int textSpacerNoButtons = 2131755121;
        public static final int textSpacerNoTitle = 2131755120;
        public static final int textView = 2131755281;
        public static final int text_input_password_toggle = 2131755206;
        public static final int textinput_counter = 2131755027;
        public static final int textinput_error = 2131755028;
        public static final int thumb = 2131755210;
        public static final int time = 2131755171;
        public static final int title = 2131755029;
        public static final int titleBar = 2131755257;
        public static final int titleDividerNoCustom = 2131755128;
        public static final int title_template = 2131755126;
        public static final int toolBar = 2131755155;
        public static final int toolBarMenu = 2131755183;
        public static final int toolBarTitle = 2131755182;
        public static final int top = 2131755078;
        public static final int topPanel = 2131755125;
        public static final int touch_outside = 2131755197;
        /**
         * The five transition_ names hold 2131755030 to 2131755034 in their sorted order. up
         * (2131755035) and view_offset_helper (2131755036) carry the run on.
         */
        public static final int transition_current_scene = 2131755030;
        public static final int transition_layout_save = 2131755031;
        public static final int transition_position = 2131755032;
        public static final int transition_scene_layoutid_cache = 2131755033;
        public static final int transition_transform = 2131755034;
        public static final int ts = 2131755185;
        /**
         * In value order the four tv_ names run tv_deviceName 2131755251, tv_ip 2131755252,
         * tv_brand 2131755253, tv_mac 2131755254. Their declaration order here is by name instead.
         */
        public static final int tv_brand = 2131755253;
        public static final int tv_deviceName = 2131755251;
        public static final int tv_ip = 2131755252;
        public static final int tv_load_more_message = 2131755303;
        public static final int tv_mac = 2131755254;
        public static final int uniform = 2131755066;
        public static final int up = 2131755035;
        public static final int upload = 2131755174;
        public static final int uploadDsc = 2131755263;
        public static final int uploadN = 2131755275;
        public static final int uploadV = 2131755272;
        public static final int useLogo = 2131755054;
        public static final int viewPager = 2131755192;
        public static final int view_offset_helper = 2131755036;
        public static final int visible = 2131755304;
        public static final int webList = 2131755212;
        public static final int wifi = 2131755189;
        public static final int wifiCount = 2131755238;
        public static final int wifiList = 2131755241;
        /**
         * wifiName, categoryImage, wifiCount, gateIp, gateMask, wifiList and tap take 2131755236
         * to 2131755242 in that order. This mixes names that are declared far apart in the list.
         */
        public static final int wifiName = 2131755236;
        public static final int withText = 2131755102;
        public static final int wrap = 2131755039;
        /**
         * Last entry in the sorted order. A new constant keeps to that order by name; where it is
         * placed changes nothing at run time.
         */
        public static final int wrap_content = 2131755067;
    }
}
