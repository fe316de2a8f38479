/*
 * Lists flowers from `GrowthSystem` in a ListView, where unlocked flowers can be sold and locked
 * ones bought. `showFlowers` rebuilds the shared `flowers` list that the adapter reads, and it
 * must be rerun after any change made through `GrowthSystem`. That covers an unlock here or a sale
 * in `SellFlowerDialog`, whose callback refreshes the list.
 */
package com.dravinex.zqWeatherEn.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.dialog.BaseDialog;
import com.dravinex.zqWeatherEn.dialog.SellFlowerDialog;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.dravinex.zqWeatherEn.growUp.Flower;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;

import java.util.ArrayList;

/**
 * 仓库：已解锁的花（采得多的在前）和彩虹花可以卖，未解锁的花按等级和金币解锁
 */
public class WarehouseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Row order is the unlocked flowers as `getUnlockSortFlowers` returns them, then the flower-X
	 * entry if any exist, then the locked flowers.
	 */
	private ArrayList<Flower> flowers = new ArrayList<Flower>();
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return flowers.size();
		}

		@Override
		public Object getItem(int position) {
			return flowers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field and the alpha below are set on each bind to
			// clear any earlier row's state.
			View v = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.warehouse_item, parent, false);
			Flower f = flowers.get(position);
			((ImageView) v.findViewById(R.id.warehouse_item_icon)).setImageResource(Flower.SampleImageIds[f.type]);
			((TextView) v.findViewById(R.id.warehouse_item_name)).setText(f.name);
			((TextView) v.findViewById(R.id.warehouse_item_count)).setText(f.isUnlock ? getString(
					R.string.warehouse_count, f.count) : getString(R.string.warehouse_locked, f.unlockLevel, f.unlockCost));
			// Locked flowers are drawn at half opacity.
			v.setAlpha(f.isUnlock ? 1f : 0.5f);
			return v;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warehouse);
		UmengCustomEvent.wareHouse(this);
		ListView list = (ListView) findViewById(R.id.warehouse_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		showFlowers();
	}

	private void showFlowers() {
		GrowthSystem gs = GrowthSystem.getInstance();
		// Clearing before refilling keeps entries from doubling when the list is rebuilt after a
		// sale or an unlock.
		flowers.clear();
		flowers.addAll(gs.getUnlockSortFlowers());
		// The flower-X row is built on the spot from `getFlowerX`, marked unlocked so it can be
		// sold, and left out when the count is 0.
		if (gs.getFlowerX() > 0) {
			Flower x = new Flower(Flower.TypeNum);
			x.count = gs.getFlowerX();
			x.isUnlock = true;
			flowers.add(x);
		}
		// Only locked flowers are added here, because the unlocked ones were already added from
		// the sorted list.
		for (Flower f : gs.getFlowers()) {
			if (!f.isUnlock) {
				flowers.add(f);
			}
		}
		((TextView) findViewById(R.id.warehouse_token)).setText(getString(R.string.warehouse_token, gs.getToken()));
		// The adapter does not watch `flowers`, so without this call the ListView would keep
		// showing the old rows.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Flower f = flowers.get(position);
		if (!f.isUnlock) {
			unlock(f);
		} else if (f.count > 0) {
			SellFlowerDialog dialog = new SellFlowerDialog(this, R.style.Theme_dialog);
			dialog.setFlower(f);
			dialog.setDialogCallback(new BaseDialog.Dialogcallback() {
				@Override
				public void dialogExec(String action1) {
					showFlowers();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 等级和金币都够时花费金币解锁
	 */
	private void unlock(Flower f) {
		GrowthSystem gs = GrowthSystem.getInstance();
		// Level is checked before tokens: at level 3 with a flower needing level 5, the level
		// message shows even if the tokens are also short.
		if (gs.getLevel() < f.unlockLevel) {
			Toast.makeText(this, getString(R.string.warehouse_need_level, f.unlockLevel), Toast.LENGTH_SHORT).show();
		} else if (gs.getToken() < f.unlockCost) {
			Toast.makeText(this, getString(R.string.warehouse_need_token, f.unlockCost), Toast.LENGTH_SHORT).show();
		} else {
			// Tokens are taken as a negative `addToken` before the flower is unlocked, then the
			// achievements are ticked and checked.
			gs.addToken(-f.unlockCost);
			gs.unlockFlower(f.type);
			AchievementManager am = AchievementManager.getInstance();
			am.tickAchievement6or21();
			am.checkAchievement6();
			am.checkAchievement21();
			// Reloading also updates the token line, since the cost has just been deducted.
			showFlowers();
		}
	}
}
