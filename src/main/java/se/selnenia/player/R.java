package se.selnenia.player;

public final class R {
    private R() {}

    public static final class layout {
        public static int activity_main = 2131558428;
        public static int item_track = 2131558458;
        public static int item_folder = 2131558457;

        private layout() {}
    }

    public static final class id {
        public static int rootContainer = 2131362238;
        public static int trackList = 2131362349;
        public static int folderName = 2131362053;
        public static int trackCount = 2131362348;
        public static int searchInput = 2131362252;
        public static int rescanBtn = 2131362232;
        public static int clearBtn = 2131361916;
        public static int audioBars = 2131361879;
        public static int title = 2131362341;
        public static int album = 2131361865;
        public static int albumLabel = 2131361866;
        public static int nowPlaying = 2131362183;
        public static int timeLabel = 2131362340;
        public static int progressSeek = 2131362224;
        public static int prevBtn = 2131362223;
        public static int playPauseBtn = 2131362217;
        public static int nextBtn = 2131362174;
        public static int shuffleBtn = 2131362272;
        public static int repeatBtn = 2131362230;
        public static int bassBtn = 2131361887;
        public static int volumeSeek = 2131362378;
        public static int volumeLabel = 2131362377;
        public static int loadingBar = 2131362101;
        public static int errorText = 2131361982;
        public static int playingBadge = 2131362218;
        public static int rowRoot = 2131362240;

        private id() {}
    }

    public static final class drawable {
        public static int bg_app = 2131230841;
        public static int bg_outer_frame = 2131230844;
        public static int bg_panel_metal = 2131230845;
        public static int bg_track_row = 2131230851;
        public static int bg_track_row_selected = 2131230852;
        public static int bg_folder_row = 2131230843;
        public static int bg_small_button = 2131230850;
        public static int bg_control_button = 2131230842;
        public static int bg_visualizer_box = 2131230853;
        public static int bg_search_box = 2131230849;
        public static int bg_playlist_header = 2131230847;
        public static int bg_playlist_list = 2131230848;
        public static int bg_playlist_footer = 2131230846;
        public static int seek_track = 2131231042;
        public static int seek_track_skull = 2131231043;
        public static int thumb_seek_skull = 2131231047;
        public static int volume_track_skull = 2131231051;
        public static int thumb_volume_skull = 2131231048;
        public static int skull_seek = 2131231044;
        public static int skull_volume = 2131231045;
        public static int ic_shuffle = 2131230967;
        public static int ic_repeat = 2131230965;
        public static int seek_thumb = 2131231041;

        private drawable() {}
    }

    public static final class color {
        public static int accent_purple = 2131099675;
        public static int text_primary = 2131100433;
        public static int text_muted = 2131100432;
        public static int error = 2131099739;
        public static int active_card = 2131099676;
        public static int inactive_card = 2131099753;
        public static int panel_stroke = 2131100411;

        private color() {}
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int screen_title = 2131755227;
        public static int screen_subtitle = 2131755226;
        public static int search_hint = 2131755228;
        public static int not_playing = 2131755216;
        public static int now_playing_badge = 2131755217;
        public static int play_pause = 2131755223;
        public static int previous = 2131755224;
        public static int next = 2131755215;
        public static int shuffle = 2131755233;
        public static int repeat = 2131755225;

        private string() {}
    }

    public static final class xml {
        public static int backup_rules = 2131951616;

        private xml() {}
    }

    public static final class style {
        public static int Theme_SelneniaPlayer = 2131821209;

        private style() {}
    }
}
