package android.support.transition;

public final class R {
	public static final class id {
		public static final int action_container = 2131755282;
		public static final int action_divider = 2131755289;
		public static final int action_image = 2131755283;
		public static final int action_text = 2131755284;
		public static final int actions = 2131755297;
		public static final int async = 2131755086;
		public static final int blocking = 2131755087;
		public static final int chronometer = 2131755293;
		public static final int forever = 2131755088;
		public static final int ghost_view = 2131755012;
		public static final int icon = 2131755113;
		public static final int icon_group = 2131755298;
		public static final int info = 2131755294;
		public static final int italic = 2131755089;
		public static final int line1 = 2131755015;
		public static final int line3 = 2131755016;
		public static final int normal = 2131755047;
		public static final int notification_background = 2131755295;
		public static final int notification_main_column = 2131755291;
		public static final int notification_main_column_container = 2131755290;
		public static final int parent_matrix = 2131755017;
		public static final int right_icon = 2131755296;
		public static final int right_side = 2131755292;
		public static final int save_image_matrix = 2131755020;
		public static final int save_non_transition_alpha = 2131755021;
		public static final int save_scale_type = 2131755022;
		public static final int tag_transition_group = 2131755024;
		public static final int text = 2131755025;
		public static final int text2 = 2131755026;
		public static final int time = 2131755171;
		public static final int title = 2131755029;
		public static final int transition_current_scene = 2131755030;
		public static final int transition_layout_save = 2131755031;
		public static final int transition_position = 2131755032;
		public static final int transition_scene_layoutid_cache = 2131755033;
		public static final int transition_transform = 2131755034;
	}
}
