package com.duowan.social;

public final class R
{

    public static final class style
    {

        public static final int Social_Transparent = 2131296485;
        public static final int social_style = 2131296624;
    }

    public static final class string
    {

        public static final int socialize_more = 2131099786;
        public static final int socialize_qq = 2131099787;
        public static final int socialize_qzone = 2131099788;
        public static final int socialize_sina = 2131099789;
        public static final int socialize_sms = 2131099790;
        public static final int socialize_tx = 2131099791;
        public static final int socialize_wechat = 2131099792;
        public static final int socialize_wxcircle = 2131099793;
    }

    public static final class layout
    {

        public static final int social_activity = 2130903445;
    }

    public static final class id
    {

        public static final int social_add_view = 2131493841;
        public static final int social_contrainer = 2131493832;
        public static final int social_root = 2131493831;
        public static final int social_title = 2131493833;
        public static final int socialize_more = 2131493839;
        public static final int socialize_qq = 2131493837;
        public static final int socialize_qq_co = 2131493840;
        public static final int socialize_qzone = 2131493838;
        public static final int socialize_sina = 2131493836;
        public static final int socialize_wechat = 2131493834;
        public static final int socialize_wxcircle = 2131493835;
    }

    public static final class drawable
    {

        public static final int share_more = 2130838410;
        public static final int share_pengyouquan = 2130838411;
        public static final int share_qq = 2130838412;
        public static final int share_qzone = 2130838413;
        public static final int share_sina = 2130838414;
        public static final int share_sms = 2130838415;
        public static final int share_weixin = 2130838416;
        public static final int social_bg = 2130838422;
        public static final int social_btn_selector = 2130838423;
    }

    public static final class dimen
    {

        public static final int activity_horizontal_margin = 2131230763;
        public static final int activity_vertical_margin = 2131230814;
    }
}
