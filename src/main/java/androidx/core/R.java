package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903079;
        public static final int font = 2130903168;
        public static final int fontProviderAuthority = 2130903170;
        public static final int fontProviderCerts = 2130903171;
        public static final int fontProviderFetchStrategy = 2130903172;
        public static final int fontProviderFetchTimeout = 2130903173;
        public static final int fontProviderPackage = 2130903174;
        public static final int fontProviderQuery = 2130903175;
        public static final int fontStyle = 2130903176;
        public static final int fontVariationSettings = 2130903177;
        public static final int fontWeight = 2130903178;
        public static final int ttcIndex = 2130903379;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034217;
        public static final int notification_icon_bg_color = 2131034218;
        public static final int ripple_material_light = 2131034234;
        public static final int secondary_text_default_material_light = 2131034237;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099736;
        public static final int compat_button_inset_vertical_material = 2131099737;
        public static final int compat_button_padding_horizontal_material = 2131099738;
        public static final int compat_button_padding_vertical_material = 2131099739;
        public static final int compat_control_corner_material = 2131099740;
        public static final int compat_notification_large_icon_max_height = 2131099741;
        public static final int compat_notification_large_icon_max_width = 2131099742;
        public static final int notification_action_icon_size = 2131099770;
        public static final int notification_action_text_size = 2131099771;
        public static final int notification_big_circle_margin = 2131099772;
        public static final int notification_content_margin_start = 2131099773;
        public static final int notification_large_icon_height = 2131099774;
        public static final int notification_large_icon_width = 2131099775;
        public static final int notification_main_column_padding_top = 2131099776;
        public static final int notification_media_narrow_margin = 2131099777;
        public static final int notification_right_icon_size = 2131099778;
        public static final int notification_right_side_padding_top = 2131099779;
        public static final int notification_small_icon_background_padding = 2131099780;
        public static final int notification_small_icon_size_as_large = 2131099781;
        public static final int notification_subtext_size = 2131099782;
        public static final int notification_top_pad = 2131099783;
        public static final int notification_top_pad_large_text = 2131099784;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165855;
        public static final int notification_bg = 2131165856;
        public static final int notification_bg_low = 2131165857;
        public static final int notification_bg_low_normal = 2131165858;
        public static final int notification_bg_low_pressed = 2131165859;
        public static final int notification_bg_normal = 2131165860;
        public static final int notification_bg_normal_pressed = 2131165861;
        public static final int notification_icon_background = 2131165862;
        public static final int notification_template_icon_bg = 2131165863;
        public static final int notification_template_icon_low_bg = 2131165864;
        public static final int notification_tile_bg = 2131165865;
        public static final int notify_panel_notification_icon_bg = 2131165866;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230747;
        public static final int action_divider = 2131230749;
        public static final int action_image = 2131230750;
        public static final int action_text = 2131230757;
        public static final int actions = 2131230758;
        public static final int async = 2131230817;
        public static final int blocking = 2131230846;
        public static final int chronometer = 2131230928;
        public static final int forever = 2131231110;
        public static final int icon = 2131231186;
        public static final int icon_group = 2131231187;
        public static final int info = 2131231213;
        public static final int italic = 2131231232;
        public static final int line1 = 2131231261;
        public static final int line3 = 2131231262;
        public static final int normal = 2131231443;
        public static final int notification_background = 2131231445;
        public static final int notification_main_column = 2131231446;
        public static final int notification_main_column_container = 2131231447;
        public static final int right_icon = 2131231693;
        public static final int right_side = 2131231694;
        public static final int tag_transition_group = 2131231835;
        public static final int tag_unhandled_key_event_manager = 2131231836;
        public static final int tag_unhandled_key_listeners = 2131231837;
        public static final int text = 2131231845;
        public static final int text2 = 2131231846;
        public static final int time = 2131231850;
        public static final int title = 2131231862;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296264;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427546;
        public static final int notification_action_tombstone = 2131427547;
        public static final int notification_template_custom_big = 2131427554;
        public static final int notification_template_icon_group = 2131427555;
        public static final int notification_template_part_chronometer = 2131427559;
        public static final int notification_template_part_time = 2131427560;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131690793;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755250;
        public static final int TextAppearance_Compat_Notification_Info = 2131755251;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755253;
        public static final int TextAppearance_Compat_Notification_Time = 2131755256;
        public static final int TextAppearance_Compat_Notification_Title = 2131755258;
        public static final int Widget_Compat_NotificationActionContainer = 2131755373;
        public static final int Widget_Compat_NotificationActionText = 2131755374;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, R.attr.alpha};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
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
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColorItem_android_color = 0;
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        private styleable() {
        }
    }
}
