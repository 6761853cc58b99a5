package androidx.core;

public final class R {
  private R() {}

  public static final class attr {
    public static final int alpha = 2130903090;

    public static final int font = 2130903304;

    public static final int fontProviderAuthority = 2130903306;

    public static final int fontProviderCerts = 2130903307;

    public static final int fontProviderFetchStrategy = 2130903308;

    public static final int fontProviderFetchTimeout = 2130903309;

    public static final int fontProviderPackage = 2130903310;

    public static final int fontProviderQuery = 2130903311;

    public static final int fontStyle = 2130903312;

    public static final int fontVariationSettings = 2130903313;

    public static final int fontWeight = 2130903314;

    public static final int ttcIndex = 2130903650;

    private attr() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 2131034355;

    public static final int notification_icon_bg_color = 2131034356;

    public static final int ripple_material_light = 2131034397;

    public static final int secondary_text_default_material_light = 2131034401;

    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131099769;

    public static final int compat_button_inset_vertical_material = 2131099770;

    public static final int compat_button_padding_horizontal_material = 2131099771;

    public static final int compat_button_padding_vertical_material = 2131099772;

    public static final int compat_control_corner_material = 2131099773;

    public static final int compat_notification_large_icon_max_height = 2131099774;

    public static final int compat_notification_large_icon_max_width = 2131099775;

    public static final int notification_action_icon_size = 2131099969;

    public static final int notification_action_text_size = 2131099970;

    public static final int notification_big_circle_margin = 2131099971;

    public static final int notification_content_margin_start = 2131099972;

    public static final int notification_large_icon_height = 2131099973;

    public static final int notification_large_icon_width = 2131099974;

    public static final int notification_main_column_padding_top = 2131099975;

    public static final int notification_media_narrow_margin = 2131099976;

    public static final int notification_right_icon_size = 2131099977;

    public static final int notification_right_side_padding_top = 2131099978;

    public static final int notification_small_icon_background_padding = 2131099979;

    public static final int notification_small_icon_size_as_large = 2131099980;

    public static final int notification_subtext_size = 2131099981;

    public static final int notification_top_pad = 2131099982;

    public static final int notification_top_pad_large_text = 2131099983;

    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 2131165605;

    public static final int notification_bg = 2131165606;

    public static final int notification_bg_low = 2131165607;

    public static final int notification_bg_low_normal = 2131165608;

    public static final int notification_bg_low_pressed = 2131165609;

    public static final int notification_bg_normal = 2131165610;

    public static final int notification_bg_normal_pressed = 2131165611;

    public static final int notification_icon_background = 2131165612;

    public static final int notification_template_icon_bg = 2131165613;

    public static final int notification_template_icon_low_bg = 2131165614;

    public static final int notification_tile_bg = 2131165615;

    public static final int notify_panel_notification_icon_bg = 2131165616;

    private drawable() {}
  }

  public static final class id {
    public static final int action_container = 2131230737;

    public static final int action_divider = 2131230739;

    public static final int action_image = 2131230740;

    public static final int action_text = 2131230747;

    public static final int actions = 2131230748;

    public static final int async = 2131230786;

    public static final int blocking = 2131230815;

    public static final int chronometer = 2131230854;

    public static final int forever = 2131231001;

    public static final int icon = 2131231053;

    public static final int icon_group = 2131231054;

    public static final int info = 2131231066;

    public static final int italic = 2131231073;

    public static final int line1 = 2131231097;

    public static final int line3 = 2131231098;

    public static final int normal = 2131231172;

    public static final int notification_background = 2131231174;

    public static final int notification_main_column = 2131231175;

    public static final int notification_main_column_container = 2131231176;

    public static final int right_icon = 2131231326;

    public static final int right_side = 2131231327;

    public static final int tag_transition_group = 2131231431;

    public static final int tag_unhandled_key_event_manager = 2131231432;

    public static final int tag_unhandled_key_listeners = 2131231433;

    public static final int text = 2131231442;

    public static final int text2 = 2131231443;

    public static final int time = 2131231457;

    public static final int title = 2131231458;

    private id() {}
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131296275;

    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 2131427479;

    public static final int notification_action_tombstone = 2131427480;

    public static final int notification_template_custom_big = 2131427487;

    public static final int notification_template_icon_group = 2131427488;

    public static final int notification_template_part_chronometer = 2131427492;

    public static final int notification_template_part_time = 2131427493;

    private layout() {}
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131624539;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131689788;

    public static final int TextAppearance_Compat_Notification_Info = 2131689789;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131689791;

    public static final int TextAppearance_Compat_Notification_Time = 2131689794;

    public static final int TextAppearance_Compat_Notification_Title = 2131689796;

    public static final int Widget_Compat_NotificationActionContainer = 2131689970;

    public static final int Widget_Compat_NotificationActionText = 2131689971;

    private style() {}
  }

  public static final class styleable {
    public static final int[] ColorStateListItem = {
      16843173, 16843551, 2130903090
    };

    public static final int ColorStateListItem_android_color = 0;

    public static final int ColorStateListItem_android_alpha = 1;

    public static final int ColorStateListItem_alpha = 2;

    public static final int[] FontFamily = {
      2130903306, 2130903307, 2130903308, 2130903309, 2130903310, 2130903311
    };

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    public static final int[] FontFamilyFont = {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130903304, 2130903312, 2130903313,
      2130903314, 2130903650
    };

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    public static final int[] GradientColor = {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
      16844049, 16844050, 16844051
    };

    public static final int GradientColor_android_startColor = 0;

    public static final int GradientColor_android_endColor = 1;

    public static final int GradientColor_android_type = 2;

    public static final int GradientColor_android_centerX = 3;

    public static final int GradientColor_android_centerY = 4;

    public static final int GradientColor_android_gradientRadius = 5;

    public static final int GradientColor_android_tileMode = 6;

    public static final int GradientColor_android_centerColor = 7;

    public static final int GradientColor_android_startX = 8;

    public static final int GradientColor_android_startY = 9;

    public static final int GradientColor_android_endX = 10;

    public static final int GradientColor_android_endY = 11;

    public static final int[] GradientColorItem = { 16843173, 16844052 };

    public static final int GradientColorItem_android_color = 0;

    public static final int GradientColorItem_android_offset = 1;

    private styleable() {}
  }
}
