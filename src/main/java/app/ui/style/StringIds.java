/*
 * Integer ids for string lookups through Resources.getString. In the code shown, TextStyler reads
 * scaling_factor to get the text it parses as its size multiplier.
 */
package app.ui.style;

public final class StringIds {
    /**
     * Inline literal initializers make these compile-time constants. A class compiled against one
     * keeps a copied value, so a change here reaches that class only after it is recompiled.
     * Resources.getString throws Resources.NotFoundException for an id that the app's resources
     * don't hold.
     */
    public static final int abc = 2131492871;
    public static final int abc_action_bar_home_description = 2131492872;
    public static final int abc_action_bar_up_description = 2131492873;
    public static final int abc_action_menu_overflow_description = 2131492874;
    public static final int abc_action_mode_done = 2131492875;
    public static final int abc_activity_chooser_view_see_all = 2131492876;
    public static final int abc_activitychooserview_choose_application = 2131492877;
    public static final int abc_capital_off = 2131492878;
    public static final int abc_capital_on = 2131492879;
    public static final int abc_font_family_body_1_material = 2131492880;
    public static final int abc_font_family_body_2_material = 2131492881;
    public static final int abc_font_family_button_material = 2131492882;
    public static final int abc_font_family_caption_material = 2131492883;
    public static final int abc_font_family_display_1_material = 2131492884;
    public static final int abc_font_family_display_2_material = 2131492885;
    public static final int abc_font_family_display_3_material = 2131492886;
    public static final int abc_font_family_display_4_material = 2131492887;
    public static final int abc_font_family_headline_material = 2131492888;
    public static final int abc_font_family_menu_material = 2131492889;
    public static final int abc_font_family_subhead_material = 2131492890;
    public static final int abc_font_family_title_material = 2131492891;
    public static final int abc_search_hint = 2131492892;
    public static final int abc_searchview_description_clear = 2131492893;
    public static final int abc_searchview_description_query = 2131492894;
    public static final int abc_searchview_description_search = 2131492895;
    public static final int abc_searchview_description_submit = 2131492896;
    public static final int abc_searchview_description_voice = 2131492897;
    public static final int abc_shareactionprovider_share_with = 2131492898;
    public static final int abc_shareactionprovider_share_with_application = 2131492899;
    public static final int abc_toolbar_collapse_description = 2131492900;
    public static final int activity_completed_count_text = 2131492905;
    public static final int activity_completed_text = 2131492906;
    public static final int activity_count_text = 2131492907;
    public static final int activity_date_text = 2131492908;
    public static final int activity_detail_chapter_name_text = 2131492909;
    public static final int activity_detail_duration_text = 2131492910;
    public static final int activity_detail_legends_text = 2131492911;
    public static final int activity_filter_text = 2131492912;
    public static final int activity_late_submission_count_text = 2131492913;
    public static final int activity_late_submission_text = 2131492914;
    public static final int activity_not_started_count_text = 2131492915;
    public static final int activity_not_started_text = 2131492916;
    public static final int activity_over_due_count_text = 2131492917;
    public static final int activity_over_due_text = 2131492918;
    public static final int activity_subject_name = 2131492919;
    public static final int activity_teacher_name = 2131492920;
    public static final int app_name = 2131492926;
    public static final int checkbox_text = 2131492936;
    public static final int class_performance_text = 2131492938;
    public static final int dashboard_kid_name_text = 2131492946;
    public static final int dashboard_overall_performance_text = 2131492948;
    public static final int dashboard_subject_marks_text = 2131492950;
    public static final int dashboard_subject_name_text = 2131492951;
    public static final int dashboard_tab_list_text = 2131492952;
    public static final int density_value = 2131492957;
    public static final int dialog_button_text = 2131492958;
    public static final int dialog_content = 2131492959;
    public static final int dialog_header = 2131492960;
    public static final int drawer_list_text = 2131492963;
    public static final int drawer_menu_text = 2131492966;
    public static final int drawer_user_detail_text = 2131492968;
    public static final int drop_down_text = 2131492970;
    public static final int edit_profile_edittext_text = 2131492971;
    public static final int editprofile_popup_dialog_text = 2131492973;
    public static final int editprofile_popup_layout_text = 2131492974;
    public static final int kid_performance_text = 2131493006;
    public static final int left_hand_date_text = 2131493011;
    public static final int more_about_appname = 2131493019;
    public static final int more_about_text = 2131493020;
    public static final int more_about_version = 2131493021;
    public static final int more_contact_us_text = 2131493023;
    public static final int more_faq_text = 2131493025;
    public static final int more_legal_text = 2131493027;
    public static final int more_privacy_text = 2131493029;
    public static final int no_data_text = 2131493037;
    public static final int notification_header_text = 2131493049;
    public static final int notification_list_created_by = 2131493050;
    public static final int notification_list_created_date = 2131493051;
    public static final int notification_list_description = 2131493052;
    public static final int notification_list_title = 2131493053;
    public static final int notification_text = 2131493056;
    public static final int notification_totalcount = 2131493057;
    public static final int notification_totalcount_text = 2131493058;
    public static final int notification_unreadcount = 2131493059;
    public static final int notification_unreadcount_text = 2131493060;
    public static final int performance_count_text = 2131493081;
    public static final int performance_percentage_text = 2131493082;
    public static final int powered_by_text = 2131493087;
    public static final int recap_month_name = 2131493095;
    public static final int recap_year_text = 2131493099;
    public static final int registration_buttons_text = 2131493100;
    public static final int registration_edittext_text = 2131493102;
    public static final int registration_header_text = 2131493103;
    public static final int right_hand_date_text = 2131493105;
    /**
     * Blank final with no initializer here. The static block must assign it exactly once or the
     * class won't compile.
     */
    public static final int scaling_factor;
    public static final int search_menu_title = 2131493108;
    public static final int status_bar_notification_info_overflow = 2131493119;
    public static final int subject_performance_chapter_text = 2131493120;
    public static final int toolbar_header_text = 2131493123;
    public static final int toolbar_notification_count_text = 2131493124;
    public static final int usage_report_list_module_name = 2131493134;
    public static final int usage_report_list_no_of_visits = 2131493135;
    public static final int usage_report_list_time_spent = 2131493136;
    public static final int usage_report_list_time_spent_text = 2131493137;
    public static final int usage_report_no_of_visits_text = 2131493138;
    public static final int usage_report_stu_name = 2131493140;
    public static final int usage_report_stu_name_text = 2131493141;
    public static final int usage_report_total_usage = 2131493142;
    public static final int usage_report_total_usage_text = 2131493143;
    public static final int ward_admission_no_text = 2131493145;
    public static final int ward_info_text = 2131493146;
    public static final int ward_switch_text_text = 2131493147;
    public static final int ward_toggle_selected_text = 2131493148;
    public static final int ward_toggle_unselected_text = 2131493149;

    static {
        // Because it is assigned here rather than inline, scaling_factor is not a constant
        // expression. TextStyler reads the field at run time, and it can't serve as a switch case
        // label. The text it names goes through TextStyler's parseValue, so "3/2" gives 1.5 and
        // text that fails to parse gives 1.
        scaling_factor = 2131493107;
    }
}
