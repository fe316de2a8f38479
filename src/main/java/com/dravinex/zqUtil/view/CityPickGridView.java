/*
 * A grid set up as a single-column list for picking cities. The constructor copies out and opens
 * the preset city database for reading, keeps it until the view is detached, and creates the JSON
 * and HTTP helpers. setAdapter shows the auto-locate entry at once. For a non-empty key it then
 * starts a remote search, whose response is parsed and posted to the view's thread to refill the
 * adapter.
 */
package com.dravinex.zqUtil.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;

import com.dravinex.zqUtil.db.Db;
import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.tools.HttpTools;
import com.dravinex.zqUtil.tools.JsonTools;

public class CityPickGridView extends GridView {

	/**
	 * A projection with the id, city name and province. It adds a "city-province" display column
	 * and a '^'-delimited column joining the name and province spellings for matching.
	 */
	private static final String[] COLUMNS = { "_id", "cityname", "province",
            "cityname||'-'||province as __tfs__",
            "'^' || py || '^' || cityname || '^' || pinyin ||'^' || pyprovince || '^' || province || '^' || pinyinprovince as __fts__" };
	
	private static final String TAG = "CityPickGridView";
    private Context context;

	private SQLiteDatabase cityDB;

	private JsonTools jsonTools;
	private HttpTools httpTools;

	public CityPickGridView(Context ctx) {
		this(ctx, null);
	}

	public CityPickGridView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		context = ctx;
		jsonTools = new JsonTools();
		httpTools = new HttpTools(ctx);

		// If opening fails, the error is logged and cityDB stays null. onDetachedFromWindow checks
		// for that.
		try {
			Db.extractDatabase(ctx, Db.DB_NAME);
			Db.PresetDbHelper dbHelper = new Db.PresetDbHelper(ctx, Db.DB_NAME);
			cityDB = dbHelper.getReadableDatabase();

		} catch (SQLiteException e) {
			Log.e(TAG, "can not open database: city.db", e);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		
	}

	

	/**
	 * 显示自动定位项，并按sKey搜索城市，结果在主线程加入列表
	 */
	public void setAdapter(final CityPickAdapter adapter, String sKey) {
		setNumColumns(1);
		setGravity(Gravity.LEFT);
		adapter.setItemVisible(true);
		adapter.setData(null);
		this.setAdapter(adapter);
		if (!TextUtils.isEmpty(sKey)) {
			httpTools.setSearchListener(new HttpTools.SearchCallBackListener() {
				@Override
				public void searchCallBack(final String response) {
					// post runs the adapter update on the view's UI thread, since adapter changes
					// must happen there.
					post(new Runnable() {
						@Override
						public void run() {
							// setData clears the list, so the auto-locate entry is added again
							// ahead of the results.
							adapter.setData(jsonTools.getCityArrays(response));
							adapter.notifyDataSetChanged();
						}
					});
				}
			});
			httpTools.getSearchCitys(sKey);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Closes the database opened in the constructor when the view leaves the window.
		if (cityDB != null) {
			cityDB.close();
		}
	}

}
