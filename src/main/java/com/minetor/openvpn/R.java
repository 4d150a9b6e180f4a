package com.minetor.openvpn;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int auto=0x7f040005;
        public static final int black=0x7f040003;
        public static final int blue=0x7f040000;
        public static final int green=0x7f040002;
        public static final int grey=0x7f040004;
        public static final int red=0x7f040001;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int bg_1=0x7f020001;
        public static final int bg_2=0x7f020002;
        public static final int bg_3=0x7f020003;
        public static final int black_cursor=0x7f020004;
        public static final int cancel=0x7f020005;
        public static final int click_cancel=0x7f020006;
        public static final int click_save=0x7f020007;
        public static final int click_settings=0x7f020008;
        public static final int connect=0x7f020009;
        public static final int disconnect=0x7f02000a;
        public static final int gradient_cancel=0x7f02000b;
        public static final int gradient_save=0x7f02000c;
        public static final int gradient_settings=0x7f02000d;
        public static final int ic_launcher=0x7f02000e;
        public static final int ic_menu_trash_holo_light=0x7f02000f;
        public static final int logo22=0x7f020010;
        public static final int off=0x7f020011;
        public static final int on=0x7f020012;
        public static final int save=0x7f020013;
        public static final int settings=0x7f020014;
    }
    public static final class id {
        public static final int activation=0x7f08000d;
        public static final int bar1=0x7f08000b;
        public static final int bar2=0x7f08000c;
        public static final int bar4=0x7f08000f;
        public static final int cancel=0x7f080009;
        public static final int clearlog=0x7f080012;
        public static final int connect_status=0x7f080003;
        public static final int infodialog=0x7f080000;
        public static final int location=0x7f080008;
        public static final int photoshield=0x7f080006;
        public static final int preserve=0x7f080011;
        public static final int save=0x7f08000a;
        public static final int server=0x7f080005;
        public static final int settings=0x7f080002;
        public static final int shield=0x7f08000e;
        public static final int speed=0x7f080001;
        public static final int status=0x7f080007;
        public static final int svtv=0x7f080010;
        public static final int vpnid=0x7f080004;
    }
    public static final class layout {
        public static final int infodialog=0x7f030000;
        public static final int logwindow=0x7f030001;
        public static final int main=0x7f030002;
        public static final int rowlayout=0x7f030003;
        public static final int settings=0x7f030004;
    }
    public static final class menu {
        public static final int logmenu=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int building_configration=0x7f050017;
        public static final int cancel=0x7f05001b;
        public static final int cancel_connection=0x7f05001a;
        public static final int cancel_connection_query=0x7f05000f;
        public static final int cert_from_keystore=0x7f050022;
        public static final int clear=0x7f050019;
        public static final int clear_log=0x7f050018;
        public static final int config_error_found=0x7f050035;
        public static final int configuration_changed=0x7f050011;
        public static final int copied_entry=0x7f050015;
        public static final int custom_route_format_error=0x7f050003;
        public static final int dns_add_error=0x7f050029;
        public static final int dns_domain_info=0x7f05002e;
        public static final int dns_server_info=0x7f05002d;
        public static final int edit_vpn=0x7f050020;
        public static final int error=0x7f050033;
        public static final int error_empty_username=0x7f050002;
        public static final int error_rsa_sign=0x7f05000a;
        public static final int getproxy_error=0x7f05000b;
        public static final int ics_openvpn_log_file=0x7f05000d;
        public static final int ignore=0x7f050014;
        public static final int info=0x7f05001d;
        public static final int ip_not_cidr=0x7f050027;
        public static final int ipv4_format_error=0x7f050001;
        public static final int keychain_access=0x7f050023;
        public static final int keychain_nocacert=0x7f050021;
        public static final int last_openvpn_tun_config=0x7f05002b;
        public static final int local_ip_info=0x7f05002c;
        public static final int log_no_last_vpn=0x7f050010;
        public static final int mobile_info=0x7f050008;
        public static final int netstatus=0x7f05000c;
        public static final int no_error_found=0x7f050004;
        public static final int no_keystore_cert_selected=0x7f050024;
        public static final int opentun_no_ipaddr=0x7f050028;
        public static final int password=0x7f050007;
        public static final int pkcs12_file_encryption_key=0x7f050005;
        public static final int private_key_password=0x7f050006;
        public static final int restart=0x7f050013;
        public static final int restart_vpn_after_change=0x7f050012;
        public static final int route_not_cidr=0x7f050025;
        public static final int route_not_netip=0x7f050026;
        public static final int route_rejected=0x7f05002a;
        public static final int routes_info=0x7f05002f;
        public static final int routes_info6=0x7f050030;
        public static final int send=0x7f05001f;
        public static final int send_logfile=0x7f05001e;
        public static final int servers=0x7f050036;
        public static final int show_connection_details=0x7f05001c;
        public static final int speed_waiting=0x7f050016;
        public static final int title_cancel=0x7f05000e;
        public static final int tun_error_helpful=0x7f050034;
        public static final int tun_open_error=0x7f050032;
        public static final int using_proxy=0x7f050009;
        public static final int warn_no_dns=0x7f050031;
    }
    public static final class style {
        public static final int connect_bold_text=0x7f060000;
        public static final int settings_bar=0x7f060001;
    }
}
