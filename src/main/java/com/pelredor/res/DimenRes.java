/*
 * Holds a flat table of named int constants that give each dimension entry a fixed numeric
 * identifier, which other code reads by field name rather than by value. There are no methods and
 * no mutable state, and every field is a compile-time constant, so the Java compiler copies its
 * value into each class that reads it. The values run in one unbroken sequence from 2131230720 to
 * 2131230847, one per field in declaration order, so each identifier here is unique within the
 * class. Any renumbering must keep that uniqueness and be followed by recompiling every reader, or
 * the old copied numbers stay in use.
 */
package com.pelredor.res;

/**
 * Suppresses every compiler warning for the class, so unused or oddly named constants produce no
 * diagnostics.
 */
@SuppressWarnings("all")
public final class DimenRes {

  /**
   * First value of the sequence, and each following field is exactly one greater, so
   * abc_action_bar_icon_vertical_padding is 2131230720 + 1 = 2131230721.
   */
  public final static int abc_action_bar_default_height = 2131230720;
  public final static int abc_action_bar_icon_vertical_padding = 2131230721;
  public final static int abc_action_bar_progress_bar_size = 2131230722;
  public final static int abc_action_bar_subtitle_bottom_margin = 2131230723;
  public final static int abc_action_bar_subtitle_text_size = 2131230724;
  public final static int abc_action_bar_subtitle_top_margin = 2131230725;
  public final static int abc_action_bar_title_text_size = 2131230726;
  /**
   * Mixed-case name kept as it stands, and callers must spell it exactly because Java field names
   * are case-sensitive.
   */
  public final static int abc_config_prefDialogWidth = 2131230727;
  public final static int abc_search_view_text_min_width = 2131230728;
  /**
   * The four dialog_fixed_ fields take consecutive values 2131230729 to 2131230732, grouped by
   * name but numbered like every other field.
   */
  public final static int dialog_fixed_height_major = 2131230729;
  public final static int dialog_fixed_height_minor = 2131230730;
  public final static int dialog_fixed_width_major = 2131230731;
  public final static int dialog_fixed_width_minor = 2131230732;
  /**
   * Declaration order, not alphabetical order, sets the numbers: abc_action_button_min_width
   * follows the dialog_ entries and takes 2131230733, right after dialog_fixed_width_minor at
   * 2131230732. A new field needs a value outside 2131230720 to 2131230847, or every later value
   * must move up to keep them distinct.
   */
  public final static int abc_action_button_min_width = 2131230733;
  public final static int activity_horizontal_margin = 2131230734;
  public final static int abc_action_bar_stacked_max_height = 2131230735;
  public final static int abc_action_bar_stacked_tab_max_width = 2131230736;
  public final static int abc_dropdownitem_icon_width = 2131230737;
  public final static int abc_dropdownitem_text_padding_left = 2131230738;
  public final static int abc_dropdownitem_text_padding_right = 2131230739;
  public final static int abc_panel_menu_list_width = 2131230740;
  public final static int abc_search_view_preferred_width = 2131230741;
  public final static int activity_vertical_margin = 2131230742;
  public final static int assistant_text_size = 2131230743;
  public final static int button_text_size = 2131230744;
  public final static int button_text_small_size = 2131230745;
  public final static int calendar_day_headers_paddingbottom = 2131230746;
  public final static int calendar_month_title_bottommargin = 2131230747;
  public final static int calendar_month_topmargin = 2131230748;
  public final static int calendar_text_medium = 2131230749;
  public final static int calendar_text_small = 2131230750;
  public final static int content_text_size = 2131230751;
  public final static int context_text_size = 2131230752;
  public final static int defence_mode_layout_height = 2131230753;
  public final static int detector_state_layout_height = 2131230754;
  public final static int device_set_arrow_padding = 2131230755;
  public final static int device_set_layout_height = 2131230756;
  public final static int device_set_layout_padding = 2131230757;
  public final static int device_set_padding = 2131230758;
  public final static int device_set_sub_text_size = 2131230759;
  public final static int device_set_text_size = 2131230760;
  public final static int device_upgrade_padding = 2131230761;
  public final static int fun_height_size = 2131230762;
  public final static int guide_large_text_size = 2131230763;
  public final static int guide_text_size = 2131230764;
  public final static int large_text_size = 2131230765;
  public final static int layout_margin_bottom = 2131230766;
  public final static int layout_margin_left = 2131230767;
  public final static int layout_margin_right = 2131230768;
  public final static int layout_margin_top = 2131230769;
  public final static int leavemessage_text_size = 2131230770;
  public final static int loading_text_size = 2131230771;
  public final static int login_text_size = 2131230772;
  public final static int logo_version_distance_left = 2131230773;
  public final static int logo_version_distance_top = 2131230774;
  public final static int maintab_message_count_text_size = 2131230775;
  public final static int more_layout_height = 2131230776;
  public final static int niot_border_margin = 2131230777;
  /**
   * The digits in the niot_dp_ names are part of the name only and do not set the value: niot_dp_1
   * holds 2131230778 and niot_dp_10 holds 2131230779.
   */
  public final static int niot_dp_1 = 2131230778;
  /**
   * The fields are sorted as strings, so niot_dp_10 comes before niot_dp_12, niot_dp_122 before
   * niot_dp_125, and niot_dp_2 only after niot_dp_18 (2131230790 then 2131230791), with the value
   * rising one step per field.
   */
  public final static int niot_dp_10 = 2131230779;
  public final static int niot_dp_12 = 2131230780;
  public final static int niot_dp_122 = 2131230781;
  public final static int niot_dp_125 = 2131230782;
  public final static int niot_dp_13 = 2131230783;
  public final static int niot_dp_130 = 2131230784;
  public final static int niot_dp_14 = 2131230785;
  public final static int niot_dp_150 = 2131230786;
  public final static int niot_dp_16 = 2131230787;
  public final static int niot_dp_160 = 2131230788;
  public final static int niot_dp_162 = 2131230789;
  public final static int niot_dp_18 = 2131230790;
  public final static int niot_dp_2 = 2131230791;
  public final static int niot_dp_20 = 2131230792;
  public final static int niot_dp_21 = 2131230793;
  public final static int niot_dp_22 = 2131230794;
  public final static int niot_dp_220 = 2131230795;
  public final static int niot_dp_262 = 2131230796;
  public final static int niot_dp_28 = 2131230797;
  public final static int niot_dp_30 = 2131230798;
  public final static int niot_dp_38 = 2131230799;
  public final static int niot_dp_39 = 2131230800;
  public final static int niot_dp_4 = 2131230801;
  public final static int niot_dp_40 = 2131230802;
  public final static int niot_dp_44 = 2131230803;
  public final static int niot_dp_5 = 2131230804;
  public final static int niot_dp_50 = 2131230805;
  public final static int niot_dp_51 = 2131230806;
  public final static int niot_dp_54 = 2131230807;
  public final static int niot_dp_55 = 2131230808;
  public final static int niot_dp_60 = 2131230809;
  /**
   * The niot_font_ group continues the same sequence directly after niot_dp_60 at 2131230809, so
   * it starts at 2131230810.
   */
  public final static int niot_font_10 = 2131230810;
  public final static int niot_font_12 = 2131230811;
  public final static int niot_font_14 = 2131230812;
  public final static int niot_font_18 = 2131230813;
  public final static int niot_font_20 = 2131230814;
  /**
   * Ends the niot_ run at 2131230815, and the remaining fields return to lowercase word names
   * while carrying on the count.
   */
  public final static int niot_toolbar_height = 2131230815;
  public final static int pwd_text_size = 2131230816;
  public final static int realplay_button_text_size = 2131230817;
  public final static int realplay_channel_text_size = 2131230818;
  public final static int realplay_ratio_text_size = 2131230819;
  public final static int realplay_text_size = 2131230820;
  public final static int realplay_tip_text_size = 2131230821;
  public final static int remotelist_item_local_time_size = 2131230822;
  public final static int remotelist_item_more_text_size = 2131230823;
  public final static int remotelist_num_tip_size = 2131230824;
  public final static int remotelist_time_text_size = 2131230825;
  /**
   * The remoteplayback_ fields mirror the realplay_ names five for five, yet hold their own
   * values, 2131230826 to 2131230830, so the two groups cannot be swapped by value.
   */
  public final static int remoteplayback_button_text_size = 2131230826;
  public final static int remoteplayback_channel_text_size = 2131230827;
  public final static int remoteplayback_ratio_text_size = 2131230828;
  public final static int remoteplayback_text_size = 2131230829;
  public final static int remoteplayback_tip_text_size = 2131230830;
  public final static int source_detection_text_size = 2131230831;
  public final static int storage_layout_height = 2131230832;
  public final static int storage_layout_padding = 2131230833;
  public final static int sub_button_text_size = 2131230834;
  public final static int sub_title_text_size = 2131230835;
  public final static int tab_button_text_size = 2131230836;
  public final static int tab_text_size = 2131230837;
  public final static int tab_text_size_half = 2131230838;
  public final static int thumbnail_text_size = 2131230839;
  public final static int title_button_padding = 2131230840;
  public final static int title_text_size = 2131230841;
  public final static int title_text_small_size = 2131230842;
  public final static int top_left_btn_margin = 2131230843;
  public final static int updatebar_content_height = 2131230844;
  public final static int updatebar_height = 2131230845;
  public final static int updatebar_padding = 2131230846;
  /**
   * Last and highest value, 2131230847, which is 127 above the first, so the class defines 128
   * distinct identifiers.
   */
  public final static int version_text_size = 2131230847;
}
