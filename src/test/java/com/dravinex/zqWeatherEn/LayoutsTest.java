/*
 * Verifies the layouts against the view lookups the app's code performs. ROWS is a table of layout
 * name, expected class and space-separated ids. The test walks it and inflates each named layout
 * once, caching the inflated root by name, so every row for that layout checks the same view tree.
 * For each id it resolves the resource identifier, finds the view under the root ("." means the
 * root itself), and requires an instance of the expected class. Widget and notification layouts
 * get an inflater filter that admits only RemoteViews-annotated classes, so a disallowed view type
 * fails at inflation.
 */
package com.dravinex.zqWeatherEn;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravinex.zqUtil.view.AqiView;
import com.dravinex.zqUtil.view.FontText;
import com.dravinex.zqUtil.view.banner.BannerView;
import com.dravinex.zqUtil.view.wheel.WheelView;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Inflates every layout the code names and finds each id it looks up there, of the type it casts
 * to. "." stands for the root. Widget and notification layouts are inflated with RemoteViews' own
 * class filter, so a view RemoteViews refuses fails here too.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/**
	 * Text ids shared by widget_4x2 and widget_5x2. widget_4x2 appends widget_lunar, so the 5x2
	 * layout is not required to have it.
	 */
	private static final String WIDGET_TEXT = "widget_city widget_week widget_date current_festival widget_time_am_pm"
			+ " current_temp_min_value current_temp_max_value update_state forecast_week_0 forecast_week_1"
			+ " forecast_week_2 forecast_week_3 forecast_range_0 forecast_range_1 forecast_range_2 forecast_range_3";
	/**
	 * Image ids for the same two widget layouts. Every one must be an ImageView, since the rows
	 * using this string pass ImageView.class.
	 */
	private static final String WIDGET_IMAGE = "widget_weather_icon widget_update_btn widget_time_hour1 widget_time_hour2"
			+ " widget_time_colon widget_time_minute1 widget_time_minute2 widget_flower current_temp_minus current_temp_tens"
			+ " current_temp_unit current_temp_degree current_temp_min_degree current_temp_max_degree forecast_icon_0"
			+ " forecast_icon_1 forecast_icon_2 forecast_icon_3";
	/**
	 * Ids that only need to exist, checked as View. This string is the only check applied to the
	 * _meizu variants.
	 */
	private static final String WIDGET_VIEW = "widget_board widget_update_icon widget_update_pb widget_time_info"
			+ " widget_weather_info weather_current weather_forecast widget_city_underline widget_divider widget_time"
			+ " widget_mark current_temp current_temp_min current_temp_max";

	/**
	 * Each row is {layout name, Class, ids separated by single spaces}. A layout may have several
	 * rows, and an id list may mix real ids with "." for the root. View.class as the type only
	 * asserts that the view exists.
	 */
	private static final Object[][] ROWS = {
		{"acheve_notice_layout", ImageView.class, "iv_icon"},
		{"acheve_notice_layout", TextView.class, "tv_1 tv_2 tv_3"},
		{"activity_app_push", ListView.class, "app_listview"},
		{"activity_app_push_web", ProgressBar.class, "progressbar1"},
		{"activity_app_push_web", WebView.class, "webview"},
		{"activity_app_push_head", BannerView.class, "banner"},
		{"activity_app_push_item", ImageView.class, "icon"},
		{"activity_app_push_item", TextView.class, "name describe download downloading open"},
		{"bannerview_item", ImageView.class, "bi_imageView"},
		{"activity_binding", View.class, "binding_back binding_qq binding_sina binding_email"},
		{"activity_binding", LoginButton.class, "login_button"},
		{"activity_binding", ProfilePictureView.class, "profilePicture"},
		{"activity_binding", TextView.class, "greeting"},
		{"activity_findback", View.class, "findback_back findback_send"},
		{"activity_findback", EditText.class, "findback_email"},
		{"activity_guide", ImageView.class, "spot icon1 icon2 icon3 icon4"},
		{"activity_guide", ViewPager.class, "view_pages"},
		{"guide_item", RelativeLayout.class, "."},
		{"guide_item", ImageView.class, "text guide_enter"},
		{"activity_settings", ScrollView.class, "settings_content"},
		{"activity_settings", CheckBox.class, "notify_slip"},
		{"activity_settings", View.class, "settings_back settings_update settings_remind settings_widget settings_guess"
				+ " settings_unit settings_suggest settings_help settings_about settings_weibo settings_wechat"},
		{"activity_settings", TextView.class, "settings_unit_state settings_update_way settings_remind_state"
				+ " settings_widget_theme settings_constellation_state"},
		{"activity_settings", ImageView.class, "settings_about_new"},
		{"activity_settings_guess", ScrollView.class, "guess_content"},
		{"activity_settings_guess", CheckBox.class, "guess_join_slip"},
		{"activity_settings_guess", View.class, "guess_back activities_festival"},
		{"activty_settings_open_source", View.class, "about_back"},
		{"aqi_rankcity_item", TextView.class, "city_name aqi_value aqi_describe aqi_rank"},
		{"aqi_rankcity_item", ImageView.class, "aqi_trend"},
		{"behind_list_item", TextView.class, "item_city"},
		{"behind_list_item", ImageView.class, "item_locat_icon item_weather"},
		{"behind_list_item", FontText.class, "item_T"},
		{"city_item", LinearLayout.class, "city_layout"},
		{"city_item", TextView.class, "city_item_city city_id"},
		{"detail_window_level", RelativeLayout.class, "."},
		{"detail_window_level", ImageView.class, "bg"},
		{"detail_window_level", TextView.class, "content"},
		{"detail_window_achievement", RelativeLayout.class, "."},
		{"detail_window_achievement", ImageView.class, "bg icon"},
		{"detail_window_achievement", TextView.class, "progress title content"},
		{"dialog_aqi", LinearLayout.class, ". dialog_aqi current"},
		{"dialog_aqi", ImageView.class, "btn_switch btn_share"},
		{"dialog_aqi", TextView.class, "title pm2d5 pm10 aqi_city aqi_describe aqi_suggest rel_city rel_percent no_data"},
		{"dialog_aqi", ProgressBar.class, "downloading"},
		{"dialog_aqi", RelativeLayout.class, "rank"},
		{"dialog_aqi", AqiView.class, "aqi_pointer"},
		{"dialog_aqi", View.class, "has_data"},
		{"dialog_aqi", ListView.class, "aqi_rank_list"},
		{"dialog_birthday", View.class, "birthday_sure birthday_cancel"},
		{"dialog_birthday", WheelView.class, "yearId monthId dayId"},
		{"dialog_festival", LinearLayout.class, "."},
		{"dialog_festival", TextView.class, "festival_title festival_content"},
		{"dialog_festival", ImageView.class, "festival_image"},
		{"dialog_guess_right", LinearLayout.class, "."},
		{"dialog_guess_right", View.class, "dialog_guess_btn_continue"},
		{"dialog_guess_right", TextView.class, "dialog_guess_combo dialog_guess_answer"},
		{"dialog_guess_finish", LinearLayout.class, "."},
		{"dialog_guess_finish", View.class, "dialog_guess_btn_finish"},
		{"dialog_guess_not_enough", LinearLayout.class, "."},
		{"dialog_guess_not_enough", View.class, "dialog_guess_btn_help"},
		{"dialog_guess_hint", LinearLayout.class, "."},
		{"dialog_guess_hint", View.class, "dialog_guess_btn_ok"},
		{"dialog_guess_download", LinearLayout.class, "."},
		{"dialog_guess_download", View.class, "dialog_guess_btn_download dialog_guess_btn_cancel"},
		{"dialog_guess_exit", LinearLayout.class, "."},
		{"dialog_guess_exit", View.class, "dialog_guess_btn_exit dialog_guess_btn_continue"},
		{"dialog_guess_share", LinearLayout.class, "."},
		{"dialog_guess_share", View.class, "dialog_guess_share_friends dialog_guess_share_wechat dialog_guess_share_weibo"},
		{"dialog_img_share", LinearLayout.class, "."},
		{"dialog_img_share", View.class, "share_reward dialog_main_share_weibo dialog_main_share_friends"
				+ " dialog_main_share_wechat"},
		{"dialog_img_share", TextView.class, "share_reward_num"},
		{"dialog_share", LinearLayout.class, "."},
		{"dialog_share", View.class, "share_reward dialog_main_share_qqzone dialog_main_share_sms"
				+ " dialog_main_share_weibo dialog_main_share_friends dialog_main_share_wechat"},
		{"dialog_share", TextView.class, "share_reward_num"},
		{"dialog_reward", LinearLayout.class, "."},
		{"dialog_reward", TextView.class, "reward_content"},
		{"dialog_sell_flower", LinearLayout.class, "."},
		{"dialog_sell_flower", ImageView.class, "flower_type price_invalid flower_extra_image"},
		{"dialog_sell_flower", TextView.class, "flower_number flower_name flower_price flower_extra_price"
				+ " flower_sell_number flower_total_price extra_day flower_sat_extra"},
		{"dialog_sell_flower", SeekBar.class, "flower_sell_seek"},
		{"dialog_sell_flower", Button.class, "sell_flower_button"},
		{"dialog_tips", LinearLayout.class, "dialog_tips"},
		{"dialog_tips", TextView.class, "tips_title tips_content tips_share tips_button"},
		{"dialog_tips", ImageView.class, "tips_icon"},
		{"dialog_waiting", View.class, "waiting_icon"},
		{"dialog_waiting", TextView.class, "waiting_content"},
		{"dialog_warning", LinearLayout.class, "."},
		{"dialog_warning", TextView.class, "warning_title warning_content"},
		{"dialog_warning", ImageView.class, "warning_icon"},
		{"guess", View.class, "layout_parent guess_title guess_back scale_image_bg hint share question_downloading"},
		{"guess", ImageView.class, "image scale_image"},
		{"guess", TextView.class, "question_group token_num question_index question_total"},
		{"guess", LinearLayout.class, "guess_items"},
		{"guess", GridView.class, "select_items"},
		{"moodtext_weather", TextView.class, "moodtext_s moodtext1 moodtext2"},
		{"moodtext_weather", ImageView.class, "moodicon moodtextLine"},
		{"notification_weather", TextView.class, "tv_wind tv_feelTemp tv_temp tv_temp_range tv_update_time tv_weather tv_city"},
		{"notification_weather", ImageView.class, "iv_weather"},
		{"widget_2x1", TextView.class, "widget_city widget_weather_text"},
		{"widget_2x1", ImageView.class, "widget_weather_icon widget_update_btn widget_t_minus widget_t_tens widget_t_unit"
				+ " widget_t_degree"},
		{"widget_2x1", View.class, "widget_board widget_update_icon widget_update_pb current_temp"},
		{"widget_4x1", TextView.class, "widget_city widget_week widget_date widget_lunar widget_weather_text"},
		{"widget_4x1", ImageView.class, "widget_weather_icon widget_update_btn current_temp_minus current_temp_tens"
				+ " current_temp_unit current_temp_degree"},
		{"widget_4x1", View.class, "widget_board widget_update_icon widget_update_pb current_temp widget_city_underline"},
		{"widget_4x2", TextView.class, WIDGET_TEXT + " widget_lunar"},
		{"widget_4x2", ImageView.class, WIDGET_IMAGE},
		{"widget_4x2", View.class, WIDGET_VIEW},
		{"widget_4x2_meizu", View.class, WIDGET_VIEW},
		{"widget_5x2", TextView.class, WIDGET_TEXT},
		{"widget_5x2", ImageView.class, WIDGET_IMAGE},
		{"widget_5x2", View.class, WIDGET_VIEW},
		{"widget_5x2_meizu", View.class, WIDGET_VIEW},
	};

	@Test
	public void everyLayoutHoldsTheViewsTheCodeLooksUp() {
		Context context = RuntimeEnvironment.getApplication();
		// Cache of inflated roots keyed by layout name, so repeated rows do not inflate again and
		// all rows of a layout see one tree.
		Map<String, View> inflated = new HashMap<String, View>();
		for (Object[] row : ROWS) {
			String layout = (String) row[0];
			Class<?> type = (Class<?>) row[1];
			View root = inflated.get(layout);
			if (root == null) {
				// getIdentifier returns 0 for an unknown name, which the next assertion reports
				// with the layout name as the message.
				int layoutId = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
				assertNotEquals(layout, 0, layoutId);
				// The filter is set on a clone, so it applies only to this inflation and does not
				// stay on the inflater that LayoutInflater.from returns for the context.
				LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
				// The layout kind is chosen by name prefix alone: only names starting with widget_
				// or notification_ get the RemoteViews filter.
				if (layout.startsWith("widget_") || layout.startsWith("notification_")) {
					// Returning false for a class makes inflation throw. Any view class lacking
					// the RemoteViews.RemoteView annotation therefore fails the whole layout, not
					// just one id.
					inflater.setFilter(c -> ((Class<?>) c).isAnnotationPresent(RemoteViews.RemoteView.class));
				}
				// Inflating without a parent returns the layout's own root view, which is what the
				// "." rows check.
				root = inflater.inflate(layoutId, null);
				inflated.put(layout, root);
			}
			// The split uses single spaces. A doubled space would produce an empty name, which
			// resolves to id 0 and fails the id assertion.
			for (String name : ((String) row[2]).split(" ")) {
				View view = root;
				if (!name.equals(".")) {
					int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
					assertNotEquals(layout + "/" + name, 0, id);
					// findViewById searches the root and all its descendants and returns the first
					// match in tree order.
					view = root.findViewById(id);
				}
				assertNotNull(layout + "/" + name, view);
				// The failure message names the actual class found, for example
				// "dialog_aqi/aqi_pointer is android.view.View".
				assertTrue(layout + "/" + name + " is " + view.getClass().getName(), type.isInstance(view));
			}
		}
	}
}
