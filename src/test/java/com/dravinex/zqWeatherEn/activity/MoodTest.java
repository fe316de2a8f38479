/*
 * Tests the mood calendar: moods from past days go into MoodDb directly, today's mood is set
 * through the calendar button and the mood dialog, and the list, counts line, row popup, date
 * jump, share image, and first-use guides and tips are checked. Expected rows read "year-month-day
 * weather face", rendered through the list adapter's getView. The helpers make Hanoi, id 7, the
 * current city and set its weather, so a saved mood takes that city's weather.
 */
package com.dravinex.zqWeatherEn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.zqUtil.db.MoodDb;
import com.dravinex.zqUtil.tools.ShareUtil;
import com.dravinex.zqUtil.view.wheel.WheelView;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.Mood;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.dialog.MoodDialog;
import com.dravinex.zqWeatherEn.dialog.ShareImgDialog;
import com.dravinex.zqWeatherEn.model.WeatherDetailInfor;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The app takes "today" from the JDK clock (Mood.getMoodTime), which a test cannot move: moods of other days are
 * saved through MoodDb.saveMood with the Mood's own time, built by Mood.getCurMood as the app builds today's.
 */
@RunWith(RobolectricTestRunner.class)
public class MoodTest {

	private final Context ctx = App.getContext();

	/** Hanoi as the current city, with data. */
	private static WeatherData city() {
		// The city is put straight into dataList with hasData set, which starts no update.
		WeatherData data = new WeatherData(7, "Hanoi");
		data.hasData = true;
		Config.getConfig().dataList.add(data);
		Config.getConfig().setCityId(7);
		return data;
	}

	/** Today's weather of the city: AccuWeather icon, description, max °C. */
	private static void weather(WeatherData data, int icon, String text, int max) {
		// Day and night get the same icon and text, so a mood shows the same weather whichever
		// half it takes.
		data.serviceWeathers[0].setMaxTemp(max);
		for (WeatherDetailInfor half : new WeatherDetailInfor[] { data.serviceWeathers[0].getDayDetailInfor(),
				data.serviceWeathers[0].getNightDetailInfor() }) {
			half.setWeatherIcon(icon);
			half.setWeatherDescription(text);
		}
	}

	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls the month and year over, so an offset of -31 can land in an earlier
		// month.
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	private static long time(Calendar c) {
		// The date is built as year times 10000, plus the 1-based month times 100, plus the day,
		// so its digits read year, month and day.
		return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/** A mood of another day, with the current city's weather. */
	private void saveOn(int offset, int feeling, String text) {
		// getCurMood takes its face from this Config value along with the city's weather. Only its
		// time is then moved to the other day.
		Config.getConfig().setMood(feeling);
		Mood mood = Mood.getCurMood(text);
		mood.time = time(day(offset));
		MoodDb.saveMood(ctx, mood, true);
	}

	/** Today's mood through the calendar's Today button and the mood dialog; text null leaves the pen alone. */
	private static void setToday(Activity calendar, int feeling, String text) {
		calendar.findViewById(R.id.mood_edit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.mood_faces)).getChildAt(feeling - 1).performClick();
		if (text != null) {
			// The pen must be tapped before text is entered.
			dialog.findViewById(R.id.mood_pen).performClick();
			((EditText) dialog.findViewById(R.id.mood_text)).setText(text);
		}
		dialog.findViewById(R.id.mood_finish).performClick();
		// The idle lets the saved mood reach the list before the dialog is checked as closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows come from getView for every adapter position, not from on-screen children, so
			// rows outside the visible area are included.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.mood_item_date) + " " + text(row, R.id.mood_item_weather) + " "
					+ text(row, R.id.mood_item_face));
		}
		return rows;
	}

	private static String row(Calendar c, String weather, String face) {
		return String.format("%d-%02d-%02d %s %s", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), weather, face);
	}

	/** Taps row i and returns the popup's text, city and temperature, or null when no popup shows. */
	private static String tap(Activity calendar, int i) {
		ListView list = (ListView) calendar.findViewById(R.id.mood_list);
		// The click passes a new row view for position i. The popup counts as shown only if
		// moodtext1 is visible.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		if (!calendar.findViewById(R.id.moodtext1).isShown()) {
			return null;
		}
		View s = calendar.findViewById(R.id.moodtext_s);
		// A hidden moodtext_s gives "-", marking a mood with no text.
		return (s.getVisibility() == View.VISIBLE ? text(s, 0) : "-") + " " + text(calendar.getWindow().getDecorView(),
				R.id.moodtext1) + " " + text(calendar.getWindow().getDecorView(), R.id.moodtext2);
	}

	private static String text(View root, int id) {
		// Id 0 means read the root view itself.
		return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
	}

	@Test
	public void threeDaysOfMoodsListNewestFirstWithTheirWeather() {
		WeatherData city = city();
		// Three days ago: feeling 2, with text, in showers at 14°. Yesterday: feeling 5, with no
		// text, cloudy at 16°.
		weather(city, 12, "Showers", 14);
		saveOn(-3, 2, "Rainy walk");
		weather(city, 7, "Cloudy", 16);
		saveOn(-1, 5, null);

		// the main screen's mood button opens the mood dialog, its behind row the calendar
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_mood).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MoodDialog);
		ShadowDialog.getLatestDialog().dismiss();
		main.findViewById(R.id.behind_mood).performClick();
		MoodActivity calendar = Robolectric.buildActivity(MoodActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) calendar.findViewById(R.id.mood_list);
		// The weather is set before today's mood is saved, so today's row shows Sunny.
		weather(city, 1, "Sunny", 25);
		setToday(calendar, 1, "Picnic");

		// Newest first, and days without a mood are left out. The counts line ranks faces as
		// Happy, Calm, Sad, Angry, Tired, so feelings 1, 2 and 5 show as Happy, Calm and Tired.
		assertEquals(Arrays.asList(row(day(0), "Sunny", "Happy"), row(day(-1), "Cloudy", "Tired"),
				row(day(-3), "Showers", "Calm")), rows(list));
		assertEquals("Happy 1  Calm 1  Sad 0  Angry 0  Tired 1", text(calendar.getWindow().getDecorView(), R.id.mood_counts));
		// Row 2 shows its own stored 14°, not the city's current 25°.
		assertEquals("Rainy walk Hanoi 14°", tap(calendar, 2));
		assertEquals("- Hanoi 16°", tap(calendar, 1));

		// a second save today replaces the first; without the pen the day's text stays
		setToday(calendar, 4, null);
		assertEquals(row(day(0), "Sunny", "Angry"), rows(list).get(0));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Happy 0  Calm 1  Sad 0  Angry 1  Tired 1", text(calendar.getWindow().getDecorView(), R.id.mood_counts));
		assertEquals("Picnic Hanoi 25°", tap(calendar, 0));
		Config.getConfig().setUnitInfo(false);
		// With Celsius off, 25° is shown as 25 × 9 / 5 + 32 = 77.
		assertEquals("Picnic Hanoi 77°", tap(calendar, 0));
		assertTrue(MobclickAgent.EVENTS.containsAll(Arrays.asList("onEvent zq00023", "onEvent zq00025",
				"onEvent zq00026 isEdit: true", "onEvent zq00026 isEdit: false", "onEvent zq00028", "onEvent zq00029 edit")));
	}

	@Test
	public void calendarJumpsToADateAndShares() {
		// Offsets -1, -4, …, -64 give 22 moods, one every third day, all with feeling 3.
		for (int offset = -1; offset > -66; offset -= 3) {
			saveOn(offset, 3, null);
		}
		MoodActivity calendar = Robolectric.buildActivity(MoodActivity.class).setup().get();
		ListView list = (ListView) calendar.findViewById(R.id.mood_list);

		Calendar target = day(-31);
		calendar.findViewById(R.id.mood_skip).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.yearId)).setCurrentItem(target.get(Calendar.YEAR) - 1900);
		((WheelView) dialog.findViewById(R.id.monthId)).setCurrentItem(target.get(Calendar.MONTH));
		((WheelView) dialog.findViewById(R.id.dayId)).setCurrentItem(target.get(Calendar.DAY_OF_MONTH) - 1);
		dialog.findViewById(R.id.birthday_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// days -1, -4, ..., -28 come first: -31 is the eleventh row, the gaps' placeholders left out
		assertEquals(10, list.getFirstVisiblePosition());

		calendar.findViewById(R.id.mood_skip).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.yearId)).setCurrentItem(0);
		dialog.findViewById(R.id.birthday_sure).performClick();
		assertEquals(ctx.getString(R.string.mood_skip_none), text(ShadowToast.getLatestToast().getView(), 0));

		calendar.findViewById(R.id.mood_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareImgDialog);
		// Sharing writes zhiqu_share.jpg into ShareUtil.fname's folder, with the package name put
		// in.
		assertTrue(new File(ShareUtil.fname.replace("#Package#", ctx.getPackageName()), "zhiqu_share.jpg").length() > 0);
		assertTrue(MobclickAgent.EVENTS.contains("onEvent zq00029 share"));
	}

	@Test
	public void guidesTipsAndAMoodWithoutCity() {
		Config config = Config.getConfig();
		MoodActivity calendar = Robolectric.buildActivity(MoodActivity.class).setup().get();
		// The tips show on the first calendar.
		View tips = calendar.findViewById(R.id.mood_tips);
		assertEquals(View.VISIBLE, tips.getVisibility());

		// first time: the guide shows, Done without a face saves nothing
		MoodDialog dialog = new MoodDialog(calendar);
		dialog.show();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.mood_guide).getVisibility());
		// Done with no face chosen shows the mood_choose toast and saves nothing.
		dialog.findViewById(R.id.mood_finish).performClick();
		assertEquals(ctx.getString(R.string.mood_choose), text(ShadowToast.getLatestToast().getView(), 0));
		assertTrue(MoodDb.getAllMood(ctx).isEmpty());
		((ViewGroup) dialog.findViewById(R.id.mood_faces)).getChildAt(2).performClick();
		assertEquals(View.GONE, dialog.findViewById(R.id.mood_guide).getVisibility());
		assertTrue(config.isGuideChangeMoon());
		// no city: the mood is saved without weather, and the behind-menu tip turns on
		dialog.findViewById(R.id.mood_finish).performClick();
		assertEquals(3, MoodDb.getAllMood(ctx).get(0).feeling);
		assertNull(MoodDb.getAllMood(ctx).get(0).weather);
		assertEquals("Mood calendar (new)", text(Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(R.id.behind_mood), 0));

		// The guide flag is already set, so a new dialog opens without the guide.
		MoodDialog again = new MoodDialog(calendar);
		again.show();
		assertEquals(View.GONE, again.findViewById(R.id.mood_guide).getVisibility());
		again.dismiss();

		calendar = Robolectric.buildActivity(MoodActivity.class).setup().get();
		assertEquals(0, config.getMoodUpdateTips());
		// The only row gives no popup. The tips are hidden afterwards, and a later calendar keeps
		// them hidden.
		assertNull(tap(calendar, 0));
		assertEquals(View.GONE, calendar.findViewById(R.id.mood_tips).getVisibility());
		assertEquals(1, config.getMoodLineTipsValue());
		calendar = Robolectric.buildActivity(MoodActivity.class).setup().get();
		assertEquals(View.GONE, calendar.findViewById(R.id.mood_tips).getVisibility());
	}
}
