/*
 * Lets the user sell part of one Flower's stock for tokens. setFlower must come before exec, which
 * fills the views found in preView, shows prices and bonus days, and wires up the seek bar and the
 * sell button. The seek bar picks the count. The button removes that many flowers from
 * GrowthSystem, adds the token total, notifies dialogcallback and updates achievements 22 and 23
 * through AchievementManager. On a bonus day each flower sells for the special price instead of
 * flower.price.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.growUp.Flower;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;

import java.util.Calendar;

public class SellFlowerDialog extends BaseDialog{
	private final static String TAG = "SellFlowerDialog";
	private Flower flower;
	private GrowthSystem growth;
	/**
	 * Seek bar steps per flower, so the bar slides smoothly while the count snaps to whole
	 * flowers; a stock of 5 gives a max of 500.
	 */
	private static final int ZOOM_RATE = 100;
	
	private ImageView flowerType;
	private TextView flowerNumber;
	private TextView flowerName;
	private TextView flowerPrice;
	private TextView flowerExtraPrice;
	private TextView flowerSellNumber;
	private TextView flowerTotalPrice;
	private TextView extraDay;
	private TextView flowerSatExtra;
	private SeekBar flowerSellSeek;
	private Button sellFlowerButton;
	private ImageView priceInvalid;
	private ImageView flowerExtraImage;

	
	public SellFlowerDialog(Context context, int theme) {
		super(context, theme);
		setLinearLayout(R.layout.dialog_sell_flower);
	}

	@Override
	protected void preView() {
		flowerType = (ImageView) layout.findViewById(R.id.flower_type);
		priceInvalid = (ImageView) layout.findViewById(R.id.price_invalid);
		flowerExtraImage = (ImageView) layout.findViewById(R.id.flower_extra_image);
		flowerNumber = (TextView) layout.findViewById(R.id.flower_number);
		flowerName = (TextView) layout.findViewById(R.id.flower_name);
		flowerPrice = (TextView) layout.findViewById(R.id.flower_price);
		flowerExtraPrice = (TextView) layout.findViewById(R.id.flower_extra_price);
		flowerSellNumber = (TextView) layout.findViewById(R.id.flower_sell_number);		
		flowerTotalPrice = (TextView) layout.findViewById(R.id.flower_total_price);
		extraDay = (TextView) layout.findViewById(R.id.extra_day);
		flowerSatExtra = (TextView) layout.findViewById(R.id.flower_sat_extra);
		flowerSellSeek = (SeekBar) layout.findViewById(R.id.flower_sell_seek);
		sellFlowerButton = (Button) layout.findViewById(R.id.sell_flower_button);
	}
	
	public void setFlower(Flower flower){
		this.flower = flower;
	}
	
	private boolean isExtra(){
		Calendar rightNow = Calendar.getInstance(); 
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so today is 0 for Sunday through 6 for Saturday;
		// a weekday entry of 7 matches every day.
		int today = rightNow.get(Calendar.DAY_OF_WEEK)-1;
		for(int i = 0; i<flower.weekday.length; i++){
			if((today == flower.weekday[i]) || (flower.weekday[i] == 7)){
				return true;
			}
		}
		return false;
	};

	@Override
	protected void exec() {
		growth = GrowthSystem.getInstance();
		
		// Bonus price is 1.2 times the price, truncated: a price of 7 gives 8.4 and so 8.
		final int specialPrice = (int) (flower.price * 1.2F);
		if(isExtra()){
			flowerExtraPrice.setVisibility(View.VISIBLE);
			flowerExtraImage.setImageResource(R.drawable.storage_extra);
			extraDay.setTextColor(context.getResources().getColor(R.color.font_deep_yellow));
			flowerSatExtra.setTextColor(context.getResources().getColor(R.color.font_deep_yellow));
			flowerPrice.setTextColor(context.getResources().getColor(R.color.font_grey));
			flowerTotalPrice.setTextColor(context.getResources().getColor(R.color.font_yellow2));
		}
		else{
			flowerExtraPrice.setVisibility(View.GONE);
			priceInvalid.setVisibility(View.GONE);
			flowerExtraImage.setBackgroundResource(R.drawable.storage_no_extra);
		}
		
		String week = context.getResources().getString(R.string.weeks);
		String []weekDay = context.getResources().getStringArray(R.array.day);
		String dayText = week;
		// Appends each bonus day's name after the weeks prefix; when the first entry is 7, the
		// whole text is replaced by weekDay[7], so the day array needs an eighth entry.
		for(int i = 0; i<flower.weekday.length; i++){
			dayText += weekDay[flower.weekday[i]];
			if(flower.weekday[0] == 7){
				dayText = weekDay[7];
			}
		}
		// Text of exactly 3 characters uses 14 dip, and text of 4 or more shrinks to 12 dip.
		if(dayText.length() == 3){
			extraDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		}
		else if(dayText.length() >= 4){
			extraDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		}
		extraDay.setText(dayText);
		flowerType.setImageResource(Flower.SampleImageIds[flower.type]);
		flowerName.setText(flower.name);
		flowerNumber.setText(String.valueOf(flower.count));
		flowerPrice.setText(String.valueOf(flower.price));
		
		flowerExtraPrice.setText(String.valueOf(specialPrice));
		flowerSellSeek.setMax(flower.count*ZOOM_RATE);
		
		flowerSellSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int n = 0;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(progress > 0){
					sellFlowerButton.setEnabled(true);
					sellFlowerButton.setBackgroundResource(R.drawable.sell_flower_button);
				}else{
					sellFlowerButton.setEnabled(false);
					sellFlowerButton.setBackgroundResource(R.drawable.sell_flower_button_enabled);
				}
				// Rounds to the nearest whole flower: progress 249 gives 2 and 250 gives 3.
				// isExtra is checked again on each change, so the total follows the current day.
				n = Math.round(((float)progress)/ZOOM_RATE);
				flowerSellNumber.setText(String.valueOf(n));
				if(isExtra()){
					flowerTotalPrice.setText(String.valueOf(n * specialPrice));
				}else{
					flowerTotalPrice.setText(String.valueOf(n * flower.price));
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Snaps the thumb to the whole-flower position once dragging ends, e.g. 249
				// becomes 200.
				flowerSellSeek.setProgress(n*ZOOM_RATE);
			}
		});
		
		sellFlowerButton.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AchievementManager manager = AchievementManager.getInstance();
				
				// Integer division here truncates instead of rounding, which matches the shown
				// count once onStopTrackingTouch has snapped the progress.
				int sellNumber = flowerSellSeek.getProgress()/ZOOM_RATE;
				int total;
				if(isExtra()){
					total = sellNumber * specialPrice;
					manager.tickAchievement23();
					manager.checkAchievement23();
				}else{
					total = sellNumber * flower.price;
				}
				// Flowers of type TypeNum are tracked through addFlowerX, and other types by index
				// with addFlowerNum; both get a negative count to remove the sold ones.
				if(flower.type == Flower.TypeNum){
					growth.addFlowerX(-sellNumber);
				}else{
					growth.addFlowerNum(flower.type,-sellNumber);
				}
				// The toast appears only for a positive total, but tokens, the callback and
				// achievement 22 are updated for any total.
				if(total > 0){
					String flowerSellSuccess = context.getResources().getString(R.string.flower_sell_success);
					String msg = String.format(flowerSellSuccess, total);
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				growth.addToken(total);
				dialogcallback.dialogExec("");
				manager.tickAchievement22(total);
				manager.checkAchievement22();
				dismiss();
			}
		});
	}

	@Override
	protected boolean isListen() {
		return false;
	}
	
}
