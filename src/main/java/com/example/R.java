package com.example;

public final class R {
   private R() {}

   public static final class color {
      public static int black = 2130903042;
      public static int purple_200 = 2130903056;
      public static int purple_500 = 2130903057;
      public static int purple_700 = 2130903058;
      public static int teal_200 = 2130903060;
      public static int teal_700 = 2130903061;
      public static int white = 2130903064;

      private color() {}
   }

   public static final class drawable {
      public static int ic_launcher_background = 2131034199;
      public static int ic_launcher_foreground = 2131034200;
      public static int img_app_icon_fg_1796232809830 = 2131034201;
      public static int img_empty_exports_1796232811554 = 2131034202;
      public static int img_hero_studio_1796232812084 = 2131034203;

      private drawable() {}
   }

   public static final class font {
      public static int jetbrains_mono = 2131099648;
      public static int plus_jakarta_sans = 2131099649;
      public static int space_grotesk = 2131099651;

      private font() {}
   }

   public static final class mipmap {
      public static int ic_launcher = 2131361792;
      public static int ic_launcher_round = 2131361793;

      private mipmap() {}
   }

   public static final class string {
      public static int action_browse_files = 2131492864;
      public static int action_cancel = 2131492865;
      public static int action_cancel_export = 2131492866;
      public static int action_confirm_delete = 2131492867;
      public static int action_delete_export_cd = 2131492868;
      public static int action_done = 2131492869;
      public static int action_go_studio = 2131492870;
      public static int action_play_export_cd = 2131492871;
      public static int action_play_result = 2131492872;
      public static int action_retry = 2131492873;
      public static int action_select_video = 2131492874;
      public static int action_share_export_cd = 2131492875;
      public static int action_share_result = 2131492876;
      public static int action_view_all = 2131492877;
      public static int app_name = 2131492879;
      public static int delete_dialog_body = 2131492891;
      public static int delete_dialog_title = 2131492892;
      public static int editor_add_zone = 2131492894;
      public static int editor_back_cd = 2131492895;
      public static int editor_compare_after = 2131492896;
      public static int editor_compare_before = 2131492897;
      public static int editor_crop_height_label = 2131492898;
      public static int editor_crop_hint = 2131492899;
      public static int editor_custom_range = 2131492900;
      public static int editor_delete_zone = 2131492901;
      public static int editor_drag_tip = 2131492902;
      public static int editor_export = 2131492903;
      public static int editor_feather_label = 2131492904;
      public static int editor_no_soft_subs = 2131492905;
      public static int editor_pause_cd = 2131492906;
      public static int editor_play_cd = 2131492907;
      public static int editor_preset_bottom = 2131492908;
      public static int editor_preset_corner = 2131492909;
      public static int editor_preset_dual = 2131492910;
      public static int editor_preset_top = 2131492911;
      public static int editor_range_hint = 2131492912;
      public static int editor_reset_zones = 2131492913;
      public static int editor_soft_subs_found = 2131492914;
      public static int editor_step_back_cd = 2131492915;
      public static int editor_step_forward_cd = 2131492916;
      public static int editor_strength_label = 2131492917;
      public static int editor_strip_hint = 2131492918;
      public static int editor_tab_mode = 2131492919;
      public static int editor_tab_timing = 2131492920;
      public static int editor_tab_zones = 2131492921;
      public static int editor_whole_video = 2131492922;
      public static int editor_zone_label = 2131492923;
      public static int export_done_subtitle = 2131492976;
      public static int export_done_title = 2131492977;
      public static int export_error_title = 2131492978;
      public static int exporting_phase_prepare = 2131492979;
      public static int exporting_phase_render = 2131492980;
      public static int exporting_phase_save = 2131492981;
      public static int exporting_title = 2131492982;
      public static int exports_empty_subtitle = 2131492983;
      public static int exports_empty_title = 2131492984;
      public static int exports_subtitle = 2131492985;
      public static int exports_title = 2131492986;
      public static int mode_blur_desc = 2131493046;
      public static int mode_blur_title = 2131493047;
      public static int mode_crop_desc = 2131493048;
      public static int mode_crop_title = 2131493049;
      public static int mode_inpaint_desc = 2131493050;
      public static int mode_inpaint_title = 2131493051;
      public static int mode_mosaic_desc = 2131493052;
      public static int mode_mosaic_title = 2131493053;
      public static int mode_strip_desc = 2131493054;
      public static int mode_strip_title = 2131493055;
      public static int nav_exports = 2131493056;
      public static int nav_studio = 2131493057;
      public static int player_close_cd = 2131493060;
      public static int section_modes_title = 2131493063;
      public static int section_recent_title = 2131493064;
      public static int studio_badge = 2131493070;
      public static int studio_hero_subtitle = 2131493071;
      public static int studio_hero_title = 2131493072;

      private string() {}
   }

   public static final class style {
      public static int Theme_SubErase = 2131558447;

      private style() {}
   }

   public static final class xml {
      public static int backup_rules = 2131689472;
      public static int data_extraction_rules = 2131689473;
      public static int file_paths = 2131689474;

      private xml() {}
   }
}
