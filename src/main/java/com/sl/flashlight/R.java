package com.sl.flashlight;

public final class R {
    public static final class array {
        public static final int items_menu_list = 0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int background = 0x7f020000;
        public static final int background_off = 0x7f020001;
        public static final int background_on = 0x7f020002;
        public static final int black = 0x7f020017;
        public static final int blue = 0x7f020013;
        public static final int domob = 0x7f020003;
        public static final int green = 0x7f020011;
        public static final int ic_launcher = 0x7f020004;
        public static final int off = 0x7f020005;
        public static final int off2 = 0x7f020006;
        public static final int on = 0x7f020007;
        public static final int orange = 0x7f020015;
        public static final int pink = 0x7f020012;
        public static final int service = 0x7f020008;
        public static final int service_switch_off = 0x7f020009;
        public static final int service_switch_on = 0x7f02000a;
        public static final int sos_off = 0x7f02000b;
        public static final int sos_on = 0x7f02000c;
        public static final int sound_close = 0x7f02000d;
        public static final int sound_open = 0x7f02000e;
        public static final int test = 0x7f02000f;
        public static final int test0 = 0x7f020010;
        public static final int white = 0x7f020016;
        public static final int yellow = 0x7f020014;
    }
    public static final class id {
        public static final int adcontainer = 0x7f090011;
        public static final int imgBtn = 0x7f090003;
        public static final int menu_settings = 0x7f090013;
        public static final int myText = 0x7f090000;
        public static final int mylayout1 = 0x7f090012;
        public static final int rLayout = 0x7f090009;
        public static final int rLayout1 = 0x7f090010;
        public static final int rlayout = 0x7f090001;
        public static final int seekBar = 0x7f09000e;
        public static final int serBtn = 0x7f090005;
        public static final int sosBtn = 0x7f090007;
        public static final int soundBtn = 0x7f090002;
        public static final int textView1 = 0x7f09000c;
        public static final int textView2 = 0x7f09000f;
        public static final int textView3 = 0x7f090004;
        public static final int textView4 = 0x7f09000d;
        public static final int textView5 = 0x7f09000a;
        public static final int textView6 = 0x7f090006;
        public static final int textView7 = 0x7f090008;
        public static final int tvSeekbar = 0x7f09000b;
    }
    public static final class layout {
        public static final int change_color = 0x7f030000;
        public static final int main = 0x7f030001;
        public static final int main_ygd = 0x7f030002;
    }
    public static final class menu {
        public static final int activity_main = 0x7f080000;
    }
    public static final class raw {
        public static final int btn_msg = 0x7f040000;
    }
    public static final class string {
        public static final int adcontainer = 0x7f05001a;
        public static final int app_name = 0x7f050000;
        public static final int banner = 0x7f050019;
        public static final int bswitch = 0x7f050003;
        public static final int btn1 = 0x7f050013;
        public static final int btn_value = 0x7f050014;
        public static final int hello_world = 0x7f050001;
        public static final int menu_settings = 0x7f050002;
        public static final int mylayout1 = 0x7f050012;
        public static final int rlayout = 0x7f050015;
        public static final int str_alert_body = 0x7f050018;
        public static final int str_alert_title = 0x7f050017;
        public static final int str_blue = 0x7f050009;
        public static final int str_button1 = 0x7f050016;
        public static final int str_exit = 0x7f05000f;
        public static final int str_green = 0x7f05000b;
        public static final int str_ok = 0x7f05000e;
        public static final int str_orange = 0x7f05000c;
        public static final int str_pink = 0x7f05000a;
        public static final int str_rtn = 0x7f050010;
        public static final int str_shake = 0x7f050011;
        public static final int str_title = 0x7f050007;
        public static final int str_white = 0x7f050008;
        public static final int str_yellow = 0x7f05000d;
        public static final int str_ygd = 0x7f050006;
        public static final int switch1 = 0x7f050005;
        public static final int togBtn = 0x7f050004;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
}
