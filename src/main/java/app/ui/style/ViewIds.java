/*
 * Integer keys for per-view tags read through View.getTag(int). In the code shown, TextStyler
 * reads textStyles to find a view's style name and editTextHint to decide whether an EditText's
 * hint gets colored.
 */
package app.ui.style;

public final class ViewIds {
    /**
     * Inline literal initializers make these compile-time constants. Classes that read them get
     * the value copied in when they are compiled, and they see a change here only after
     * recompiling.
     */
    public static final int action_bar = 2131230729;
    public static final int action_bar_activity_content = 2131230730;
    public static final int action_bar_container = 2131230731;
    public static final int action_bar_root = 2131230732;
    public static final int action_bar_spinner = 2131230733;
    public static final int action_bar_subtitle = 2131230734;
    public static final int action_bar_title = 2131230735;
    public static final int action_container = 2131230736;
    public static final int action_context_bar = 2131230737;
    public static final int action_divider = 2131230738;
    public static final int action_image = 2131230739;
    public static final int action_menu_divider = 2131230740;
    public static final int action_menu_presenter = 2131230741;
    public static final int action_mode_bar = 2131230742;
    public static final int action_mode_bar_stub = 2131230743;
    public static final int action_mode_close_button = 2131230744;
    public static final int action_text = 2131230745;
    public static final int actions = 2131230746;
    public static final int activity_chooser_view_content = 2131230758;
    public static final int add = 2131230777;
    public static final int alertTitle = 2131230782;
    public static final int async = 2131230786;
    public static final int blocking = 2131230790;
    public static final int bottom = 2131230791;
    public static final int buttonPanel = 2131230793;
    public static final int checkbox = 2131230810;
    public static final int chronometer = 2131230812;
    public static final int color_codes = 2131230824;
    public static final int contentPanel = 2131230846;
    public static final int custom = 2131230853;
    public static final int customPanel = 2131230854;
    public static final int decor_content_parent = 2131230881;
    public static final int default_activity_button = 2131230882;
    public static final int edit_query = 2131230913;
    public static final int end = 2131230917;
    public static final int expand_activities_button = 2131230923;
    public static final int expanded_menu = 2131230924;
    public static final int forever = 2131230941;
    public static final int gone = 2131230949;
    public static final int home = 2131230958;
    public static final int icon = 2131230963;
    public static final int icon_group = 2131230964;
    public static final int image = 2131230966;
    public static final int info = 2131230981;
    public static final int invisible = 2131230982;
    public static final int italic = 2131230983;
    public static final int left = 2131230993;
    public static final int line1 = 2131230999;
    public static final int line3 = 2131231000;
    public static final int listMode = 2131231005;
    public static final int list_item = 2131231006;
    public static final int message = 2131231022;
    public static final int multiply = 2131231034;
    public static final int none = 2131231046;
    public static final int normal = 2131231047;
    public static final int notification_background = 2131231053;
    public static final int notification_main_column = 2131231064;
    public static final int notification_main_column_container = 2131231065;
    public static final int packed = 2131231087;
    public static final int parent = 2131231091;
    public static final int parentPanel = 2131231092;
    public static final int percent = 2131231096;
    public static final int progress_circular = 2131231105;
    public static final int progress_horizontal = 2131231106;
    public static final int radio = 2131231107;
    public static final int right = 2131231125;
    public static final int right_icon = 2131231128;
    public static final int right_side = 2131231129;
    public static final int screen = 2131231133;
    public static final int scrollIndicatorDown = 2131231135;
    public static final int scrollIndicatorUp = 2131231136;
    public static final int scrollView = 2131231137;
    public static final int search_badge = 2131231139;
    public static final int search_bar = 2131231140;
    public static final int search_button = 2131231141;
    public static final int search_close_btn = 2131231142;
    public static final int search_edit_frame = 2131231143;
    public static final int search_go_btn = 2131231144;
    public static final int search_mag_icon = 2131231145;
    public static final int search_plate = 2131231146;
    public static final int search_src_text = 2131231147;
    public static final int search_voice_btn = 2131231148;
    public static final int select_dialog_listview = 2131231154;
    public static final int shortcut = 2131231157;
    public static final int spacer = 2131231167;
    public static final int split_action_bar = 2131231170;
    public static final int spread = 2131231171;
    public static final int spread_inside = 2131231172;
    public static final int src_atop = 2131231173;
    public static final int src_in = 2131231174;
    public static final int src_over = 2131231175;
    public static final int start = 2131231177;
    public static final int submenuarrow = 2131231193;
    public static final int submit_area = 2131231194;
    public static final int tabMode = 2131231198;
    public static final int tag_transition_group = 2131231199;
    public static final int text = 2131231200;
    public static final int text2 = 2131231201;
    public static final int textSpacerNoButtons = 2131231203;
    public static final int textSpacerNoTitle = 2131231204;
    /**
     * Blank final with no initializer here. The static block below must assign it exactly once or
     * the class won't compile.
     */
    public static final int textStyles;
    public static final int textValue = 2131231206;
    public static final int time = 2131231222;
    public static final int title = 2131231225;
    public static final int titleDividerNoCustom = 2131231226;
    public static final int title_template = 2131231227;
    public static final int top = 2131231234;
    public static final int topPanel = 2131231235;
    public static final int uniform = 2131231243;
    public static final int up = 2131231244;
    public static final int wrap = 2131231277;
    public static final int wrap_content = 2131231278;
    /**
     * Also a blank final, assigned in the static block.
     */
    public static final int editTextHint;

    static {
        // Any non-null tag stored under this key on an EditText turns on hint coloring in
        // TextStyler. The stored value itself isn't read.
        editTextHint = 2131230909;
        // The tag under this key must be a String, either a plain style name or JSON object text
        // carrying "text_style_tag". Code that sets it must call View.setTag(int, Object) with
        // this same key for getTag to find it. Because it is assigned here rather than inline, the
        // value is not a constant expression and can't be a switch case label.
        textStyles = 2131231205;
    }
}
