package com.talrara.sunrisesunset.core;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040000;
        public static final int btn_clicked=0x7f04000c;
        public static final int btn_normal=0x7f04000a;
        public static final int btn_selected=0x7f04000b;
        public static final int dark_purple=0x7f040007;
        public static final int golden=0x7f040005;
        public static final int light_purple=0x7f040003;
        public static final int mid_purple=0x7f040002;
        public static final int pale_blue=0x7f040004;
        public static final int sky_blue=0x7f040006;
        public static final int sun_red=0x7f040008;
        public static final int transparent=0x7f040009;
        public static final int white=0x7f040001;
    }
    public static final class drawable {
        public static final int astronomical_twilight=0x7f020000;
        public static final int btn=0x7f020001;
        public static final int btn_clicked=0x7f020002;
        public static final int btn_left=0x7f020003;
        public static final int btn_left_clicked=0x7f020004;
        public static final int btn_left_normal=0x7f020005;
        public static final int btn_left_selected=0x7f020006;
        public static final int btn_normal=0x7f020007;
        public static final int btn_right=0x7f020008;
        public static final int btn_right_clicked=0x7f020009;
        public static final int btn_right_normal=0x7f02000a;
        public static final int btn_right_selected=0x7f02000b;
        public static final int btn_selected=0x7f02000c;
        public static final int civil_twilight=0x7f02000d;
        public static final int day=0x7f02000e;
        public static final int golden_hour=0x7f02000f;
        public static final int ic_menu_calendar=0x7f020010;
        public static final int ic_menu_rate=0x7f020011;
        public static final int icon=0x7f020012;
        public static final int nautical_twilight=0x7f020013;
        public static final int night=0x7f020014;
    }
    public static final class id {
        public static final int changeDateButton=0x7f080005;
        public static final int changeLocButton=0x7f080006;
        public static final int colorImage=0x7f080000;
        public static final int colorPickerListView=0x7f080002;
        public static final int colorText=0x7f080001;
        public static final int countDown=0x7f080012;
        public static final int countDownInfo=0x7f08000f;
        public static final int currentTime=0x7f080010;
        public static final int date=0x7f08000a;
        public static final int goBack=0x7f080004;
        public static final int lightLeft=0x7f080014;
        public static final int lightLeftDef=0x7f080013;
        public static final int location=0x7f08000c;
        public static final int mainBackground=0x7f080003;
        public static final int nerdModeButton=0x7f080009;
        public static final int nerdText=0x7f080007;
        public static final int progress_bar=0x7f08000e;
        public static final int rate=0x7f080016;
        public static final int resolveLocation=0x7f08000d;
        public static final int share=0x7f080015;
        public static final int specificLoc=0x7f080008;
        public static final int sunriseOrSunset=0x7f080011;
        public static final int timeFinder=0x7f08000b;
    }
    public static final class layout {
        public static final int color_checked_text=0x7f030000;
        public static final int color_picker=0x7f030001;
        public static final int find_time=0x7f030002;
        public static final int location_picker_layout=0x7f030003;
        public static final int main=0x7f030004;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class string {
        public static final int afternoon=0x7f05001b;
        public static final int app_name=0x7f050002;
        public static final int astronomical_twilight=0x7f05000e;
        public static final int buy_app=0x7f05002b;
        public static final int cancel=0x7f05001e;
        public static final int choose_date=0x7f05001f;
        public static final int choose_loc=0x7f050020;
        public static final int civil_twilight=0x7f05000d;
        public static final int current_date=0x7f050021;
        public static final int current_loc=0x7f050023;
        public static final int declination=0x7f050015;
        public static final int ecliptic_longitude=0x7f050016;
        public static final int evening=0x7f05000c;
        public static final int golden_hour=0x7f050019;
        public static final int latitude=0x7f050010;
        public static final int length_of_day=0x7f050014;
        public static final int light_at=0x7f050008;
        public static final int light_left=0x7f050007;
        public static final int longitude=0x7f050011;
        public static final int midday=0x7f05001a;
        public static final int morning=0x7f05000b;
        public static final int nautical_twilight=0x7f05000f;
        public static final int nerd_off=0x7f05000a;
        public static final int nerd_on=0x7f050009;
        public static final int night=0x7f050018;
        public static final int no_location=0x7f050003;
        public static final int no_thank=0x7f05002c;
        public static final int ok=0x7f05001d;
        public static final int pro_content_body=0x7f05002a;
        public static final int pro_content_title=0x7f050029;
        public static final int rate=0x7f050001;
        public static final int resolve_loc_failed=0x7f050025;
        public static final int resolve_location=0x7f050005;
        public static final int share=0x7f050000;
        public static final int solar_noon=0x7f050017;
        public static final int specific_date=0x7f050022;
        public static final int specific_loc=0x7f050024;
        public static final int sunrise=0x7f050012;
        public static final int sunrise_timer=0x7f050006;
        public static final int sunset=0x7f050013;
        public static final int sunset_timer=0x7f050004;
        public static final int time_calculator=0x7f050026;
        public static final int try_ss=0x7f05001c;
        public static final int unlicensed_body=0x7f050028;
        public static final int unlicensed_title=0x7f050027;
    }
    public static final class style {
        public static final int button_style=0x7f060001;
        public static final int image_button_style=0x7f060002;
        public static final int text_style=0x7f060000;
    }
}
