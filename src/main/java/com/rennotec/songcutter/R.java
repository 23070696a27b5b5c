package com.rennotec.songcutter;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int play_button=0x7f020001;
        public static final int scissors=0x7f020002;
        public static final int scissors2=0x7f020003;
        public static final int scrubber_normal=0x7f020004;
        public static final int scrubber_pressed=0x7f020005;
        public static final int stop_button=0x7f020006;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f090000;
        public static final int file_name_tv=0x7f090001;
        public static final int csb=0x7f090002;
        public static final int play_button=0x7f090003;
        public static final int cut_button=0x7f090004;
        public static final int ringtone_checkbox=0x7f090005;
        public static final int notification_checkbox=0x7f090006;
        public static final int alarm_checkbox=0x7f090007;
        public static final int music_checkbox=0x7f090008;
        public static final int filename_edittext=0x7f090009;
        public static final int open_file=0x7f09000a;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int save_dialog=0x7f030001;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class raw {
        public static final int testsound=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int action_settings=0x7f060002;
        public static final int openfile=0x7f060003;
        public static final int ringtone_string=0x7f060004;
        public static final int alarm_string=0x7f060005;
        public static final int music_string=0x7f060006;
        public static final int notification_string=0x7f060007;
        public static final int ok_string=0x7f060008;
        public static final int cancel_string=0x7f060009;
        public static final int smth_is_wring_string=0x7f06000a;
        public static final int save_file_string=0x7f06000b;
        public static final int file_save_error_string=0x7f06000c;
        public static final int saved_string=0x7f06000d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
