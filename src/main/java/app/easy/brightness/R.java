package app.easy.brightness;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f050000;
        public static final int ga_reportUncaughtExceptions=0x7f050001;
    }
    public static final class color {
        public static final int Black=0x7f060001;
        public static final int Gray_Light=0x7f060002;
        public static final int White=0x7f060000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int layout_checkbox_textsize=0x7f070003;
        public static final int layout_checkbox_title_textsize=0x7f070002;
        public static final int layout_textview_percent_textsize=0x7f070004;
        public static final int notify_button_textsize=0x7f070005;
        public static final int notify_textview_subtitle_textsize=0x7f070007;
        public static final int notify_textview_title_textsize=0x7f070006;
    }
    public static final class drawable {
        public static final int bg_area=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int seekbar_bg_blue=0x7f020002;
        public static final int seekbar_bg_green=0x7f020003;
        public static final int seekbar_bg_red=0x7f020004;
        public static final int seekbar_bg_transparent=0x7f020005;
    }
    public static final class id {
        public static final int adView=0x7f090012;
        public static final int cb_auto_brightness=0x7f090002;
        public static final int cb_transparency=0x7f090005;
        public static final int imageView1=0x7f090013;
        public static final int mainLayout=0x7f090000;
        public static final int notify_button_minus=0x7f090016;
        public static final int notify_button_plus=0x7f090017;
        public static final int notify_textview_SubTitle=0x7f090015;
        public static final int notify_textview_Title=0x7f090014;
        public static final int radioGroup=0x7f090006;
        public static final int radio_Custom=0x7f090009;
        public static final int radio_Day=0x7f090007;
        public static final int radio_Night=0x7f090008;
        public static final int scrollView1=0x7f090001;
        public static final int seekBar_Blue=0x7f090010;
        public static final int seekBar_Green=0x7f09000e;
        public static final int seekBar_Red=0x7f09000c;
        public static final int seekBar_brightness=0x7f090003;
        public static final int seekBar_transparency=0x7f09000a;
        public static final int textView_Blue_progress=0x7f090011;
        public static final int textView_Green_progress=0x7f09000f;
        public static final int textView_Red_progress=0x7f09000d;
        public static final int textView_brightness_progress=0x7f090004;
        public static final int textView_transparency_progress=0x7f09000b;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int notifcation_layout=0x7f030001;
    }
    public static final class string {
        public static final int action_settings=0x7f040004;
        public static final int app_name=0x7f040003;
        public static final int auto_brightness=0x7f040005;
        public static final int filter_enabled=0x7f040006;
        public static final int ga_trackingId=0x7f040000;
        public static final int notify_SubTitle=0x7f040008;
        public static final int notify_decrease_1=0x7f040002;
        public static final int notify_increase_1=0x7f040001;
        public static final int notify_tickerText=0x7f040007;
        public static final int radio_record_Custom=0x7f040009;
        public static final int radio_record_Day=0x7f04000a;
        public static final int radio_record_Night=0x7f04000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
    }
}
