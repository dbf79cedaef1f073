/*
 * Holds a flat table of public int constants, each binding a name to a fixed literal value, with
 * no methods, state or setup for callers to sequence. Values rise in step with the alphabetical
 * order of the names, so every value in the class is distinct, running from 2131165944 to
 * 2131166189. Each field is a static final int set from a literal, so the Java compiler inlines it
 * into any class that reads it; a changed value here only reaches those callers once they are
 * recompiled too.
 */
package resources;

/**
 * Being final, the class cannot be subclassed, and since it declares no constructor the compiler
 * supplies a public one, though an instance adds nothing because every member is static.
 */
public final class DimenIds {

    /**
     * The first run is contiguous: from 2131165944 here each following field adds exactly one,
     * through 2131166021 on abc_text_size_title_material_toolbar, 78 values in all. Inserting a
     * name out of alphabetical position, or reusing a value, breaks the paired ordering that keeps
     * every value unique.
     */
    public static final int abc_action_bar_content_inset_material = 2131165944;
    public static final int abc_action_bar_content_inset_with_nav = 2131165945;
    public static final int abc_action_bar_default_height_material = 2131165946;
    public static final int abc_action_bar_default_padding_end_material = 2131165947;
    public static final int abc_action_bar_default_padding_start_material = 2131165948;
    public static final int abc_action_bar_elevation_material = 2131165949;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165950;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165951;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165952;
    public static final int abc_action_bar_stacked_max_height = 2131165953;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165954;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165955;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165956;
    public static final int abc_action_button_min_height_material = 2131165957;
    public static final int abc_action_button_min_width_material = 2131165958;
    public static final int abc_action_button_min_width_overflow_material = 2131165959;
    public static final int abc_alert_dialog_button_bar_height = 2131165960;
    public static final int abc_alert_dialog_button_dimen = 2131165961;
    public static final int abc_button_inset_horizontal_material = 2131165962;
    public static final int abc_button_inset_vertical_material = 2131165963;
    public static final int abc_button_padding_horizontal_material = 2131165964;
    public static final int abc_button_padding_vertical_material = 2131165965;
    public static final int abc_cascading_menus_min_smallest_width = 2131165966;
    public static final int abc_config_prefDialogWidth = 2131165967;
    public static final int abc_control_corner_material = 2131165968;
    public static final int abc_control_inset_material = 2131165969;
    public static final int abc_control_padding_material = 2131165970;
    public static final int abc_dialog_corner_radius_material = 2131165971;
    public static final int abc_dialog_fixed_height_major = 2131165972;
    public static final int abc_dialog_fixed_height_minor = 2131165973;
    public static final int abc_dialog_fixed_width_major = 2131165974;
    public static final int abc_dialog_fixed_width_minor = 2131165975;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165976;
    public static final int abc_dialog_list_padding_top_no_title = 2131165977;
    public static final int abc_dialog_min_width_major = 2131165978;
    public static final int abc_dialog_min_width_minor = 2131165979;
    public static final int abc_dialog_padding_material = 2131165980;
    public static final int abc_dialog_padding_top_material = 2131165981;
    public static final int abc_dialog_title_divider_material = 2131165982;
    /**
     * Like every other field these two alpha entries are plain ints, so the constant itself
     * carries only an identifying number and no fractional quantity.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165983;
    public static final int abc_disabled_alpha_material_light = 2131165984;
    public static final int abc_dropdownitem_icon_width = 2131165985;
    public static final int abc_dropdownitem_text_padding_left = 2131165986;
    public static final int abc_dropdownitem_text_padding_right = 2131165987;
    public static final int abc_edit_text_inset_bottom_material = 2131165988;
    public static final int abc_edit_text_inset_horizontal_material = 2131165989;
    public static final int abc_edit_text_inset_top_material = 2131165990;
    public static final int abc_floating_window_z = 2131165991;
    public static final int abc_list_item_height_large_material = 2131165992;
    public static final int abc_list_item_height_material = 2131165993;
    public static final int abc_list_item_height_small_material = 2131165994;
    public static final int abc_list_item_padding_horizontal_material = 2131165995;
    public static final int abc_panel_menu_list_width = 2131165996;
    public static final int abc_progress_bar_height_material = 2131165997;
    public static final int abc_search_view_preferred_height = 2131165998;
    public static final int abc_search_view_preferred_width = 2131165999;
    public static final int abc_seekbar_track_background_height_material = 2131166000;
    public static final int abc_seekbar_track_progress_height_material = 2131166001;
    public static final int abc_select_dialog_padding_start_material = 2131166002;
    public static final int abc_switch_padding = 2131166003;
    /**
     * The text-size group spans 2131166004 to 2131166021 with no skips, 18 constants ordered by
     * name, so body_1 precedes body_2, which precedes the display_ entries.
     */
    public static final int abc_text_size_body_1_material = 2131166004;
    public static final int abc_text_size_body_2_material = 2131166005;
    public static final int abc_text_size_button_material = 2131166006;
    public static final int abc_text_size_caption_material = 2131166007;
    public static final int abc_text_size_display_1_material = 2131166008;
    public static final int abc_text_size_display_2_material = 2131166009;
    public static final int abc_text_size_display_3_material = 2131166010;
    public static final int abc_text_size_display_4_material = 2131166011;
    public static final int abc_text_size_headline_material = 2131166012;
    public static final int abc_text_size_large_material = 2131166013;
    public static final int abc_text_size_medium_material = 2131166014;
    public static final int abc_text_size_menu_header_material = 2131166015;
    public static final int abc_text_size_menu_material = 2131166016;
    public static final int abc_text_size_small_material = 2131166017;
    public static final int abc_text_size_subhead_material = 2131166018;
    public static final int abc_text_size_subtitle_material_toolbar = 2131166019;
    public static final int abc_text_size_title_material = 2131166020;
    public static final int abc_text_size_title_material_toolbar = 2131166021;
    /**
     * Values jump here: 2131166021 is followed by 2131166028, a step of 7, after which the compat_
     * group again counts up by one to 2131166034. Nothing in this class depends on the values
     * being contiguous, only on their being distinct.
     */
    public static final int compat_button_inset_horizontal_material = 2131166028;
    public static final int compat_button_inset_vertical_material = 2131166029;
    public static final int compat_button_padding_horizontal_material = 2131166030;
    public static final int compat_button_padding_vertical_material = 2131166031;
    public static final int compat_control_corner_material = 2131166032;
    public static final int compat_notification_large_icon_max_height = 2131166033;
    public static final int compat_notification_large_icon_max_width = 2131166034;
    /**
     * Another skip: 2131166034 to 2131166091 is a step of 57, and the two disabled_alpha constants
     * then take 2131166091 and 2131166092.
     */
    public static final int disabled_alpha_material_dark = 2131166091;
    public static final int disabled_alpha_material_light = 2131166092;
    /**
     * From 2131166092 the next value is 2131166103, a step of 11, and the highlight_ and hint_
     * constants then run contiguously through 2131166109.
     */
    public static final int highlight_alpha_material_colored = 2131166103;
    public static final int highlight_alpha_material_dark = 2131166104;
    public static final int highlight_alpha_material_light = 2131166105;
    public static final int hint_alpha_material_dark = 2131166106;
    public static final int hint_alpha_material_light = 2131166107;
    public static final int hint_pressed_alpha_material_dark = 2131166108;
    public static final int hint_pressed_alpha_material_light = 2131166109;
    /**
     * The notification_ group starts at 2131166163, 54 above the previous field, and its 15
     * constants run without a gap to 2131166177 on notification_top_pad_large_text.
     */
    public static final int notification_action_icon_size = 2131166163;
    public static final int notification_action_text_size = 2131166164;
    public static final int notification_big_circle_margin = 2131166165;
    public static final int notification_content_margin_start = 2131166166;
    public static final int notification_large_icon_height = 2131166167;
    public static final int notification_large_icon_width = 2131166168;
    public static final int notification_main_column_padding_top = 2131166169;
    public static final int notification_media_narrow_margin = 2131166170;
    public static final int notification_right_icon_size = 2131166171;
    public static final int notification_right_side_padding_top = 2131166172;
    public static final int notification_small_icon_background_padding = 2131166173;
    public static final int notification_small_icon_size_as_large = 2131166174;
    public static final int notification_subtext_size = 2131166175;
    public static final int notification_top_pad = 2131166176;
    public static final int notification_top_pad_large_text = 2131166177;
    /**
     * The last group starts at 2131166182, a step of 5, and runs by ones to the end of the class;
     * a constant whose name sorts after tooltip_y_offset_touch would need a value above 2131166189
     * to keep the ordering.
     */
    public static final int tooltip_corner_radius = 2131166182;
    public static final int tooltip_horizontal_padding = 2131166183;
    public static final int tooltip_margin = 2131166184;
    public static final int tooltip_precise_anchor_extra_offset = 2131166185;
    public static final int tooltip_precise_anchor_threshold = 2131166186;
    public static final int tooltip_vertical_padding = 2131166187;
    public static final int tooltip_y_offset_non_touch = 2131166188;
    /**
     * As the highest value here, 2131166189 bounds the class range, and it sits far below
     * 2131230727, the lowest value in DrawableIds, so no constant in this class equals one there.
     */
    public static final int tooltip_y_offset_touch = 2131166189;
}
