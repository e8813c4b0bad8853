package ru.garlavex.mi.miband;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int search_move = 0x7f010000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f020000;
        public static final int activity_vertical_margin = 0x7f020001;
    }
    public static final class menu {
        public static final int main = 0x7f060000;
    }
    public static final class drawable {
        public static final int background = 0x7f030000;
        public static final int battery_icon = 0x7f030001;
        public static final int button_border = 0x7f030002;
        public static final int searching_mili_icon = 0x7f030003;
        public static final int searching_mili_icon_vert = 0x7f030004;
        public static final int searching_mili_icon_vert_black = 0x7f030005;
        public static final int steps_icon = 0x7f030006;
        public static final int steps_icon2 = 0x7f030007;
        public static final int tracker = 0x7f030008;
        public static final int widget_bg = 0x7f030009;
    }
    public static final class id {
        public static final int action_settings = 0x7f040000;
        public static final int button1 = 0x7f040001;
        public static final int buttonDoSomething = 0x7f040002;
        public static final int buttonStartService = 0x7f040003;
        public static final int image_battery_icon = 0x7f040004;
        public static final int image_miscan = 0x7f040005;
        public static final int image_steps_icon = 0x7f040006;
        public static final int lvAllDevices = 0x7f040007;
        public static final int purchase = 0x7f040008;
        public static final int textHolder = 0x7f040009;
        public static final int text_battery_level = 0x7f04000a;
        public static final int text_connecting = 0x7f04000b;
        public static final int text_founded_devices = 0x7f04000c;
        public static final int text_search = 0x7f04000d;
        public static final int text_steps = 0x7f04000e;
        public static final int tvDeviceMac = 0x7f04000f;
        public static final int tvDeviceName = 0x7f040010;
        public static final int tvHandStatus = 0x7f040011;
        public static final int tvWidgetBattery = 0x7f040012;
        public static final int tvWidgetMain = 0x7f040013;
        public static final int tvWidgetSteps = 0x7f040014;
    }
    public static final class layout {
        public static final int activity_main = 0x7f050000;
        public static final int activity_search = 0x7f050001;
        public static final int activity_settings = 0x7f050002;
        public static final int finded_devices_item = 0x7f050003;
        public static final int widget = 0x7f050004;
    }
    public static final class string {
        public static final int SettingsTitle = 0x7f070000;
        public static final int action_settings = 0x7f070001;
        public static final int app_name = 0x7f070002;
        public static final int are_you_shure = 0x7f070003;
        public static final int battery = 0x7f070004;
        public static final int beats_per_minute = 0x7f070005;
        public static final int cant_connect_to_second_generation = 0x7f070006;
        public static final int configure_mi_chat_app_title = 0x7f070007;
        public static final int connected_with_name = 0x7f070008;
        public static final int connecting_for_miband = 0x7f070009;
        public static final int donate = 0x7f07000a;
        public static final int founded = 0x7f07000b;
        public static final int founded_devices_list = 0x7f07000c;
        public static final int getting_connection_data = 0x7f07000d;
        public static final int getting_pulse = 0x7f07000e;
        public static final int go_get_pulse = 0x7f07000f;
        public static final int install_mi_chat_app_title = 0x7f070010;
        public static final int looking_for_miband = 0x7f070011;
        public static final int menu_settings = 0x7f070012;
        public static final int miband_chat_app_dealogbox_message_to_configure = 0x7f070013;
        public static final int miband_chat_app_dealogbox_message_to_install = 0x7f070014;
        public static final int miband_chat_app_dealogbox_no = 0x7f070015;
        public static final int miband_chat_app_dealogbox_ok = 0x7f070016;
        public static final int miband_image_description = 0x7f070017;
        public static final int no = 0x7f070018;
        public static final int not_found = 0x7f070019;
        public static final int rate_app_message = 0x7f07001a;
        public static final int rate_app_no = 0x7f07001b;
        public static final int rate_app_ok = 0x7f07001c;
        public static final int rate_app_title = 0x7f07001d;
        public static final int save_settings_button = 0x7f07001e;
        public static final int start_service = 0x7f07001f;
        public static final int start_service_new = 0x7f070020;
        public static final int steps_today = 0x7f070021;
        public static final int stop_service = 0x7f070022;
        public static final int stop_service_new = 0x7f070023;
        public static final int title_activity_hidden_settings = 0x7f070024;
        public static final int title_activity_mi_overview = 0x7f070025;
        public static final int unable_to_connect = 0x7f070026;
        public static final int yes = 0x7f070027;
    }
    public static final class xml {
        public static final int widget_metadata = 0x7f080000;
    }
}
