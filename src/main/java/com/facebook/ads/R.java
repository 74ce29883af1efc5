package com.facebook.ads;

public final class R {
  private R() {
  }
  
  public static final class attr {
    public static final int font = 2130968943;
    
    public static final int fontProviderAuthority = 2130968945;
    
    public static final int fontProviderCerts = 2130968946;
    
    public static final int fontProviderFetchStrategy = 2130968947;
    
    public static final int fontProviderFetchTimeout = 2130968948;
    
    public static final int fontProviderPackage = 2130968949;
    
    public static final int fontProviderQuery = 2130968950;
    
    public static final int fontStyle = 2130968951;
    
    public static final int fontWeight = 2130968953;
    
    public static final int adUnitId = 2130968617;
    
    private attr() {
    }
    
    public static final int adSize = 2130968615;
    
    public static final int adSizes = 2130968616;
    
    public static final int fastScrollEnabled = 2130968916;
    
    public static final int fastScrollHorizontalThumbDrawable = 2130968917;
    
    public static final int fastScrollHorizontalTrackDrawable = 2130968918;
    
    public static final int fastScrollVerticalThumbDrawable = 2130968919;
    
    public static final int fastScrollVerticalTrackDrawable = 2130968920;
    
    public static final int layoutManager = 2130969032;
    
    public static final int reverseLayout = 2130969251;
    
    public static final int spanCount = 2130969297;
    
    public static final int stackFromEnd = 2130969303;
    
    public static final int buttonSize = 2130968705;
    
    public static final int circleCrop = 2130968747;
    
    public static final int colorScheme = 2130968780;
    
    public static final int imageAspectRatio = 2130968990;
    
    public static final int imageAspectRatioAdjust = 2130968991;
    
    public static final int scopeUris = 2130969257;
  }
  
  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    
    private bool() {
    }
  }
  
  public static final class color {
    public static final int common_google_signin_btn_text_dark = 2131099721;
    
    public static final int common_google_signin_btn_text_dark_default = 2131099722;
    
    public static final int common_google_signin_btn_text_dark_disabled = 2131099723;
    
    public static final int common_google_signin_btn_text_dark_focused = 2131099724;
    
    public static final int common_google_signin_btn_text_dark_pressed = 2131099725;
    
    public static final int common_google_signin_btn_text_light = 2131099726;
    
    public static final int common_google_signin_btn_text_light_default = 2131099727;
    
    public static final int common_google_signin_btn_text_light_disabled = 2131099728;
    
    public static final int common_google_signin_btn_text_light_focused = 2131099729;
    
    public static final int common_google_signin_btn_text_light_pressed = 2131099730;
    
    public static final int common_google_signin_btn_tint = 2131099731;
    
    public static final int notification_action_color_filter = 2131099865;
    
    public static final int notification_icon_bg_color = 2131099866;
    
    public static final int notification_material_background_media_default_color = 2131099867;
    
    public static final int primary_text_default_material_dark = 2131099872;
    
    public static final int ripple_material_light = 2131099879;
    
    public static final int secondary_text_default_material_dark = 2131099880;
    
    public static final int secondary_text_default_material_light = 2131099881;
    
    private color() {
    }
  }
  
  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131165271;
    
    public static final int compat_button_inset_vertical_material = 2131165272;
    
    public static final int compat_button_padding_horizontal_material = 2131165273;
    
    public static final int compat_button_padding_vertical_material = 2131165274;
    
    public static final int compat_control_corner_material = 2131165275;
    
    public static final int fastscroll_default_thickness = 2131165330;
    
    public static final int fastscroll_margin = 2131165331;
    
    public static final int fastscroll_minimum_range = 2131165332;
    
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165340;
    
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165341;
    
    public static final int item_touch_helper_swipe_escape_velocity = 2131165342;
    
    public static final int notification_action_icon_size = 2131165523;
    
    public static final int notification_action_text_size = 2131165524;
    
    public static final int notification_big_circle_margin = 2131165525;
    
    public static final int notification_content_margin_start = 2131165526;
    
    public static final int notification_large_icon_height = 2131165527;
    
    public static final int notification_large_icon_width = 2131165528;
    
    public static final int notification_main_column_padding_top = 2131165529;
    
    public static final int notification_media_narrow_margin = 2131165530;
    
    public static final int notification_right_icon_size = 2131165531;
    
    public static final int notification_right_side_padding_top = 2131165532;
    
    public static final int notification_small_icon_background_padding = 2131165533;
    
    public static final int notification_small_icon_size_as_large = 2131165534;
    
    public static final int notification_subtext_size = 2131165535;
    
    public static final int notification_top_pad = 2131165536;
    
    public static final int notification_top_pad_large_text = 2131165537;
    
    private dimen() {
    }
  }
  
  public static final class drawable {
    public static final int common_full_open_on_phone = 2131230838;
    
    public static final int common_google_signin_btn_icon_dark = 2131230839;
    
    public static final int common_google_signin_btn_icon_dark_focused = 2131230840;
    
    public static final int common_google_signin_btn_icon_dark_normal = 2131230841;
    
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230842;
    
    public static final int common_google_signin_btn_icon_disabled = 2131230843;
    
    public static final int common_google_signin_btn_icon_light = 2131230844;
    
    public static final int common_google_signin_btn_icon_light_focused = 2131230845;
    
    public static final int common_google_signin_btn_icon_light_normal = 2131230846;
    
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230847;
    
    public static final int common_google_signin_btn_text_dark = 2131230848;
    
    public static final int common_google_signin_btn_text_dark_focused = 2131230849;
    
    public static final int common_google_signin_btn_text_dark_normal = 2131230850;
    
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230851;
    
    public static final int common_google_signin_btn_text_disabled = 2131230852;
    
    public static final int common_google_signin_btn_text_light = 2131230853;
    
    public static final int common_google_signin_btn_text_light_focused = 2131230854;
    
    public static final int common_google_signin_btn_text_light_normal = 2131230855;
    
    public static final int common_google_signin_btn_text_light_normal_background = 2131230856;
    
    public static final int googleg_disabled_color_18 = 2131230895;
    
    public static final int googleg_standard_color_18 = 2131230896;
    
    public static final int notification_template_icon_bg = 2131230956;
    
    public static final int notify_panel_notification_icon_bg = 2131230959;
    
    private drawable() {
    }
    
    public static final int notification_action_background = 2131230948;
    
    public static final int notification_bg = 2131230949;
    
    public static final int notification_bg_low = 2131230950;
    
    public static final int notification_bg_low_normal = 2131230951;
    
    public static final int notification_bg_low_pressed = 2131230952;
    
    public static final int notification_bg_normal = 2131230953;
    
    public static final int notification_bg_normal_pressed = 2131230954;
    
    public static final int notification_icon_background = 2131230955;
    
    public static final int notification_template_icon_low_bg = 2131230957;
    
    public static final int notification_tile_bg = 2131230958;
  }
  
  public static final class id {
    public static final int none = 2131296656;
    
    public static final int normal = 2131296657;
    
    public static final int adjust_height = 2131296326;
    
    public static final int adjust_width = 2131296327;
    
    public static final int blocking = 2131296346;
    
    public static final int notification_background = 2131296658;
    
    public static final int notification_main_column = 2131296659;
    
    public static final int notification_main_column_container = 2131296660;
    
    public static final int light = 2131296547;
    
    public static final int standard = 2131296751;
    
    private id() {
    }
    
    public static final int action0 = 2131296304;
    
    public static final int action_container = 2131296312;
    
    public static final int action_divider = 2131296314;
    
    public static final int action_image = 2131296315;
    
    public static final int action_text = 2131296322;
    
    public static final int actions = 2131296323;
    
    public static final int async = 2131296336;
    
    public static final int auto = 2131296337;
    
    public static final int cancel_action = 2131296355;
    
    public static final int chronometer = 2131296369;
    
    public static final int crash_reporting_present = 2131296380;
    
    public static final int dark = 2131296384;
    
    public static final int end_padder = 2131296468;
    
    public static final int forever = 2131296510;
    
    public static final int icon = 2131296528;
    
    public static final int icon_group = 2131296529;
    
    public static final int icon_only = 2131296530;
    
    public static final int info = 2131296535;
    
    public static final int italic = 2131296537;
    
    public static final int item_touch_helper_previous_elevation = 2131296538;
    
    public static final int line1 = 2131296548;
    
    public static final int line3 = 2131296549;
    
    public static final int media_actions = 2131296601;
    
    public static final int radio = 2131296682;
    
    public static final int right_icon = 2131296689;
    
    public static final int right_side = 2131296690;
    
    public static final int status_bar_latest_event_content = 2131296757;
    
    public static final int text = 2131296789;
    
    public static final int text2 = 2131296790;
    
    public static final int time = 2131296805;
    
    public static final int title = 2131296806;
    
    public static final int toolbar = 2131296810;
    
    public static final int wide = 2131296875;
    
    public static final int wrap_content = 2131296887;
    
    public static final int slide = 2131296727;
    
    public static final int center = 2131296357;
  }
  
  public static final class integer {
    public static final int cancel_button_image_alpha = 2131361796;
    
    public static final int google_play_services_version = 2131361802;
    
    public static final int status_bar_notification_info_maxnum = 2131361815;
    
    private integer() {
    }
  }
  
  public static final class layout {
    public static final int notification_action = 2131492974;
    
    public static final int notification_action_tombstone = 2131492975;
    
    public static final int notification_media_action = 2131492976;
    
    public static final int notification_media_cancel_action = 2131492977;
    
    public static final int notification_template_big_media = 2131492978;
    
    public static final int notification_template_big_media_custom = 2131492979;
    
    public static final int notification_template_big_media_narrow = 2131492980;
    
    public static final int notification_template_big_media_narrow_custom = 2131492981;
    
    public static final int notification_template_custom_big = 2131492982;
    
    public static final int notification_template_icon_group = 2131492983;
    
    public static final int notification_template_lines_media = 2131492984;
    
    public static final int notification_template_media = 2131492985;
    
    public static final int notification_template_media_custom = 2131492986;
    
    public static final int notification_template_part_chronometer = 2131492987;
    
    public static final int notification_template_part_time = 2131492988;
    
    private layout() {
    }
  }
  
  public static final class string {
    public static final int common_google_play_services_install_text = 2131820593;
    
    public static final int common_open_on_phone = 2131820604;
    
    public static final int common_signin_button_text = 2131820605;
    
    public static final int s5 = 2131820718;
    
    public static final int s6 = 2131820719;
    
    public static final int status_bar_notification_info_overflow = 2131820722;
    
    private string() {
    }
    
    public static final int common_google_play_services_enable_button = 2131820589;
    
    public static final int common_google_play_services_enable_text = 2131820590;
    
    public static final int common_google_play_services_enable_title = 2131820591;
    
    public static final int common_google_play_services_install_button = 2131820592;
    
    public static final int common_google_play_services_install_title = 2131820594;
    
    public static final int common_google_play_services_notification_ticker = 2131820596;
    
    public static final int common_google_play_services_unknown_issue = 2131820597;
    
    public static final int common_google_play_services_unsupported_text = 2131820598;
    
    public static final int common_google_play_services_update_button = 2131820599;
    
    public static final int common_google_play_services_update_text = 2131820600;
    
    public static final int common_google_play_services_update_title = 2131820601;
    
    public static final int common_google_play_services_updating_text = 2131820602;
    
    public static final int common_google_play_services_wear_update_text = 2131820603;
    
    public static final int common_signin_button_text_long = 2131820606;
    
    public static final int fcm_fallback_notification_channel_label = 2131820658;
    
    public static final int s1 = 2131820714;
    
    public static final int s2 = 2131820715;
    
    public static final int s3 = 2131820716;
    
    public static final int s4 = 2131820717;
  }
  
  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131886445;
    
    public static final int TextAppearance_Compat_Notification_Info = 2131886446;
    
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131886447;
    
    public static final int TextAppearance_Compat_Notification_Line2 = 2131886448;
    
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886449;
    
    public static final int TextAppearance_Compat_Notification_Time = 2131886451;
    
    public static final int TextAppearance_Compat_Notification_Title = 2131886453;
    
    public static final int Widget_Compat_NotificationActionContainer = 2131886684;
    
    public static final int Widget_Compat_NotificationActionText = 2131886685;
    
    private style() {
    }
    
    public static final int Theme_IAPTheme = 2131886513;
    
    public static final int TextAppearance_Compat_Notification_Media = 2131886450;
    
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131886452;
    
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131886454;
  }
  
  public static final class styleable {
    public static final int[] AdsAttrs = new int[] { 2130968615, 2130968616, 2130968617 };
    
    public static final int AdsAttrs_adSize = 0;
    
    public static final int AdsAttrs_adSizes = 1;
    
    public static final int AdsAttrs_adUnitId = 2;
    
    public static final int[] FontFamily = new int[] { 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950 };
    
    public static final int[] FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968943, 2130968951, 2130968952, 2130968953, 2130969464 };
    
    public static final int[] LoadingImageView = new int[] { 2130968747, 2130968990, 2130968991 };
    
    public static final int[] RecyclerView = new int[] { 16842948, 16842987, 16842993, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130969032, 2130969251, 2130969297, 2130969303 };
    
    public static final int[] SignInButton = new int[] { 2130968705, 2130968780, 2130969257 };
    
    public static final int RecyclerView_android_clipToPadding = 1;
    
    public static final int RecyclerView_android_descendantFocusability = 2;
    
    public static final int RecyclerView_android_orientation = 0;
    
    public static final int RecyclerView_fastScrollEnabled = 3;
    
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    
    public static final int RecyclerView_layoutManager = 8;
    
    public static final int RecyclerView_reverseLayout = 9;
    
    public static final int RecyclerView_spanCount = 10;
    
    public static final int RecyclerView_stackFromEnd = 11;
    
    public static final int FontFamilyFont_android_font = 0;
    
    public static final int FontFamilyFont_android_fontStyle = 2;
    
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    
    public static final int FontFamilyFont_android_fontWeight = 1;
    
    public static final int FontFamilyFont_android_ttcIndex = 3;
    
    public static final int FontFamilyFont_font = 5;
    
    public static final int FontFamilyFont_fontStyle = 6;
    
    public static final int FontFamilyFont_fontVariationSettings = 7;
    
    public static final int FontFamilyFont_fontWeight = 8;
    
    public static final int FontFamilyFont_ttcIndex = 9;
    
    public static final int FontFamily_fontProviderAuthority = 0;
    
    public static final int FontFamily_fontProviderCerts = 1;
    
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    
    public static final int FontFamily_fontProviderPackage = 4;
    
    public static final int FontFamily_fontProviderQuery = 5;
    
    public static final int LoadingImageView_circleCrop = 0;
    
    public static final int LoadingImageView_imageAspectRatio = 1;
    
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    
    public static final int SignInButton_buttonSize = 0;
    
    public static final int SignInButton_colorScheme = 1;
    
    public static final int SignInButton_scopeUris = 2;
    
    private styleable() {
    }
  }
}
