/*
 * Builds a tall map view: three stacked map images scaled to the screen width, 31 level nodes and
 * 24 achievement nodes placed at fixed map coordinates, and a user icon placed over the current
 * level node. The constructor reads the current level, computes one scale ratio from the full map
 * drawable and then lays everything out; each entry in levelXY and achievementXY is in unscaled
 * map pixels and is multiplied by that ratio. invalidateMap refreshes the existing nodes from
 * level and achievement state, and clicks on nodes open detail windows that are created once and
 * then reused.
 */
package com.dravinex.zqUtil.view.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravinex.zqUtil.tools.BitmapManager;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.activity.UserProfileActivity;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;

public class Map extends RelativeLayout{

	private ImageView ivUserIcon;

	/**
	 * Screen width divided by the full map drawable's width; stays 1.0 until the constructor
	 * computes it.
	 */
	private float ratio = 1.0f;

	private ImageView ivMap1 = null;
	private ImageView ivMap2 = null;
	private ImageView ivMap3 = null;
	/**
	 * Each decoded original is kept beside its scaled copy so that onDestroy can recycle both.
	 */
	private Bitmap bmMap1 = null;
	private Bitmap bmScaleMap1 = null;
	private Bitmap bmMap2 = null;
	private Bitmap bmScaleMap2 = null;
	private Bitmap bmMap3 = null;
	private Bitmap bmScaleMap3 =null;
	
	private Bitmap bmNextLevel = null;

	/**
	 * Indexed by level 0..30, one slot per row of levelXY.
	 */
	private LevelNode[] lnLevel = new LevelNode[31];

	/**
	 * Indexed by achievement, one slot per row of achievementXY.
	 */
	private AchievementNode[] anAchievement = new AchievementNode[24];

	/**
	 * Created on the first level click and reused for every later one.
	 */
	private DetailWindow dwLevel = null;

	private DetailWindow dwAchievement = null;

	private GrowthSystem growthSystem = null;

	private OnLevelUpListener listener = null;
	
	/**
	 * Centre of each level node as {x, y} in unscaled map pixels, one row per level from 0 to 30.
	 */
	private int[][] levelXY = { { 196, 4225 }, { 350, 4115 }, { 530, 4047 },
		{ 595, 3885 }, { 545, 3695 }, { 377, 3620 }, { 225, 3520 },
		{ 165, 3340 }, { 215, 3154 }, { 386, 3077 }, { 546, 2981 },
		{ 583, 2793 }, { 463, 2656 }, { 283, 2596 }, { 162, 2444 },
		{ 145, 2260 }, { 269, 2118 }, { 448, 2058 }, { 559, 1904 },
		{ 504, 1719 }, { 338, 1641 }, { 183, 1540 }, { 142, 1354 },
		{ 268, 1209 }, { 446, 1150 }, { 565, 1002 }, { 517, 814 },
		{ 345, 737 }, { 192, 636 }, { 163, 445 }, { 282, 310 } };
	
	/**
	 * Centre of each achievement node as {x, y} in unscaled map pixels, 24 rows.
	 */
	private int[][] achievementXY = { { 384, 4320 }, { 640, 4145 }, { 103, 4080 },
			{ 400, 3950 }, { 280, 3765 }, { 330, 3385 }, { 95, 3230 },
			{ 480, 3200 }, { 650, 3090 }, { 75, 3060 }, { 330, 2875 },
			{ 55, 2475 }, { 335, 2420 }, { 455, 2255 }, { 120, 2080 },
			{ 315, 1835 }, { 545, 1500 }, { 310, 1495 }, { 450, 1355 },
			{ 100, 1220 }, { 285, 1050 }, { 175, 790 }, { 425, 620 },
			{ 60, 595 } };
	
	/**
	 * Cached level; refreshed from GrowthSystem by animateLevelUp, invalidateMap and
	 * getCurLevelPos before they use it.
	 */
	private int curLevel;

	public Map(Context context) {
		this(context, null);
	}

	public Map(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The level must be known before initView, because initLevel and drawUserIcon read
		// curLevel.
		growthSystem = GrowthSystem.getInstance();
		curLevel = growthSystem.getLevel();

		// The ratio must be set before initView, since every size and margin in it is scaled by
		// it.
		ratio = getZoomRatio();
		initView();
	}

	public void setOnLevelUpListener(OnLevelUpListener listener) {
		this.listener = listener;
	}

	// Moves the user icon from the previous level node to the current one.
	private void animateLevelUp() {
		curLevel = GrowthSystem.getInstance().getLevel();
		lnLevel[curLevel].setVisibility(View.VISIBLE);
		// The deltas are the scaled distance between the previous and current node centres; for
		// level 1 the icon moves ratio*(350-196) = ratio*154 right and ratio*(4115-4225) =
		// ratio*-110, that is, upward.
		TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
				(int) (ratio * (levelXY[curLevel][0] - levelXY[curLevel - 1][0])), Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, (int) (ratio * (levelXY[curLevel][1] - levelXY[curLevel - 1][1])));
		ta.setDuration(500L);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The translation only moves the drawing; drawUserIcon then sets the real layout
				// position at the new node.
				ivUserIcon.clearAnimation();
				drawUserIcon();
				// The listener is told only after the icon has finished moving.
				listener.onLevelUp();
			}
		});
		ivUserIcon.startAnimation(ta);
	}

	/**
	 * Frees the decoded bitmaps; the owner calls this once the map is no longer used.
	 */
	public void onDestroy() {
		App.recycleBitmap(bmMap1);
		App.recycleBitmap(bmScaleMap1);
		App.recycleBitmap(bmMap2);
		App.recycleBitmap(bmScaleMap2);
		App.recycleBitmap(bmMap3);
		App.recycleBitmap(bmScaleMap3);
		App.recycleBitmap(bmNextLevel);
	}

	/**
	 * Map images are added first so that nodes and the icon, added later, draw on top of them.
	 */
	private void initView() {
		this.initMap();
		this.initLevel();
		this.initAchievement();
		
		drawUserIcon();
	}

	private float getZoomRatio() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the drawable's size is decoded; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.map, options);

		// For example, a 1080-pixel-wide screen and a 720-pixel-wide map give a ratio of 1.5; the
		// 1.0f factor forces float division.
		return 1.0f * App.getDM().widthPixels / options.outWidth;
	}

	private void initMap() {
		bmMap1 = BitmapFactory.decodeResource(getResources(), R.drawable.map1);
		// Each part uses the same ratio as the full map, so the node coordinates line up with the
		// images.
		bmScaleMap1 = App.zoomBitmap(bmMap1, ratio, true);
		ivMap1 = new ImageView(getContext());
		ivMap1.setImageBitmap(bmScaleMap1);
		ivMap1.setScaleType(ImageView.ScaleType.FIT_XY);
		ivMap1.setId(View.generateViewId());
		addView(ivMap1);

		bmMap2 = BitmapFactory.decodeResource(getResources(), R.drawable.map2);
		bmScaleMap2 = App.zoomBitmap(bmMap2, ratio, true);
		
		ivMap2 = new ImageView(getContext());
		ivMap2.setImageBitmap(bmScaleMap2);
		ivMap2.setScaleType(ImageView.ScaleType.FIT_XY);
		ivMap2.setId(View.generateViewId());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// BELOW stacks this part under the first one, which is why the first image needed a
		// generated id.
		lp.addRule(RelativeLayout.BELOW, ivMap1.getId());
		ivMap2.setLayoutParams(lp);
		addView(ivMap2);

		bmMap3 = BitmapFactory.decodeResource(getResources(), R.drawable.map3);
		bmScaleMap3 = App.zoomBitmap(bmMap3, ratio, true);
		ivMap3 = new ImageView(getContext());
		ivMap3.setImageBitmap(bmScaleMap3);
		ivMap3.setScaleType(ImageView.ScaleType.FIT_XY);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.BELOW, ivMap2.getId());
		ivMap3.setLayoutParams(lp1);
		addView(ivMap3);
	}

	private void initLevel() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The size of level_num_0 is used as the size of every level node.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.level_num_0,
				options);
		for (int i = 0; i <= 30; i++) {
			lnLevel[i] = new LevelNode(getContext());
			// Levels above the current one get -1; unlocked levels get their own number.
			lnLevel[i].setLevel(i > curLevel ? -1 : i);

			// Level 0 and locked levels get no click handler.
			if ((i > 0) && (i <= curLevel)) {
				lnLevel[i].setOnClickListener(levelClick);
			}

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(int) (ratio * options.outWidth), (int) (ratio * options.outHeight));
			// Half the node size is subtracted with integer division before scaling, which centres
			// the node; a 60-pixel-wide node at level 0 gives leftMargin = (int)(ratio*(196-30)).
			lp.leftMargin = (int)(ratio * (levelXY[i][0] - options.outWidth / 2));
			lp.topMargin = (int)(ratio * (levelXY[i][1] - options.outHeight / 2));
			addView(lnLevel[i], lp);
		}
	}

	private OnClickListener levelClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The window is built with the first node clicked, and show then receives whichever
			// node was clicked; level clicks pass 0, achievement clicks pass 1.
			if (dwLevel == null) {
				dwLevel = new DetailWindow(getContext(), Map.this,
						v, 0);
			}
			dwLevel.show(v, 0);
		}
	};

	private void initAchievement() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.achievement_0, options);
		// Row i holds current progress at [0] and maximum progress at [1] for achievement i.
		int[][] achievementStates = AchievementManager.getInstance().getAchieveStates();
		// The loop is bounded by the coordinate table, so the state array must have at least 24
		// rows.
		for (int i = 0; i < achievementXY.length; i++) {
			anAchievement[i] = new AchievementNode(getContext());
			anAchievement[i].setCurProcess(achievementStates[i][0]);
			anAchievement[i].setMaxProcess(achievementStates[i][1]);
			anAchievement[i].setIndex(i);
			
			anAchievement[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dwAchievement == null){
						dwAchievement = new DetailWindow(getContext(), Map.this, v, 1);
					}
					dwAchievement.show(v, 1);
				}
			});
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(int) (ratio * options.outWidth), (int) (ratio * options.outHeight));
			lp.leftMargin = (int)(ratio * (achievementXY[i][0] - options.outWidth / 2));
			lp.topMargin = (int)(ratio * (achievementXY[i][1] - options.outHeight / 2));
			addView(anAchievement[i], lp);
		}
	}
	
	private void drawUserIcon(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.user_icon_frame, options);

		// The icon view is created and added only once; later calls reload the picture and move
		// the view.
		if (ivUserIcon == null) {
			ivUserIcon = new ImageView(getContext());
			ivUserIcon.setBackgroundResource(R.drawable.user_icon_frame);
			// Padding, scaled by ratio, insets the picture inside the frame background.
			ivUserIcon.setPadding((int) (ratio * 14.0f), (int) (9.0f * ratio), (int) (ratio * 14.0f), 0);
			ivUserIcon.setScaleType(ImageView.ScaleType.FIT_START);
			ivUserIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getContext().startActivity(new Intent(getContext(), UserProfileActivity.class));
				}
			});
			addView(ivUserIcon);
		}
		setIcon(getContext(), ivUserIcon);
		ivUserIcon.setVisibility(View.VISIBLE);

		// icon sits above the current level node
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) (ratio * options.outWidth), (int) (ratio * options.outHeight));
		lp.leftMargin = (int)(ratio * (levelXY[curLevel][0] - options.outWidth / 2));
		// The top margin is y minus 1.25 heights, so the icon's bottom edge sits a quarter of its
		// height above the node centre.
		lp.topMargin = (int)(ratio * (levelXY[curLevel][1] - options.outHeight * 5 / 4));
		ivUserIcon.setLayoutParams(lp);
	}

	public static void setIcon(Context context, ImageView iv) {
		// The placeholder bitmap is decoded again on every call and given to a new BitmapManager.
		BitmapManager bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				App.getContext().getResources(), R.drawable.behind_user_head));
		// The picture address is built from the user id stored in Config.
		String headFileName = "http://graph.facebook.com/" + Config.getConfig().getPrefUserId()
				+ "/picture?type=large";
		bmpManager.loadBitmap(headFileName, iv);
	}

	public static Bitmap toCircle(Bitmap bitmap) {
		// ARGB_8888 keeps an alpha channel, so pixels outside the circle can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		
		// An opaque circle of radius width/2, centred in the output, marks the area to keep.
		canvas.drawCircle(rect.width()/2, rect.height()/2, rect.width()/2, paint);
		// With SRC_IN, bitmap pixels are kept only where the circle was drawn; everywhere else
		// stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	
	/**
	 * Re-reads level and achievement state, updating node images and level click handlers, and
	 * repositions the icon. The nodes themselves are never re-created.
	 */
	public void invalidateMap() {
		// This must run first, because both loops and drawUserIcon use curLevel.
		curLevel = GrowthSystem.getInstance().getLevel();
		for(int i = 0; i <= 30; i++) {
			lnLevel[i].setLevel(i > curLevel ? -1 : i);
			// Passing null removes a handler left over from a higher earlier level, so clickable
			// nodes always match the current level.
			lnLevel[i].setOnClickListener(i > 0 && i <= curLevel ? levelClick : null);
		}
		
		int[][] achievementState = AchievementManager.getInstance().getAchieveStates();
		// The i <= 23 bound keeps i inside the 24-slot anAchievement array.
		for(int i = 0; i < achievementXY.length && (i <= 23); i++){
			anAchievement[i].setCurProcess(achievementState[i][0]);
			anAchievement[i].setMaxProcess(achievementState[i][1]);
			anAchievement[i].setIndex(i);
		}
		drawUserIcon();
	}
	
	public int getCurLevelPos(){
		curLevel = GrowthSystem.getInstance().getLevel();
		// Returns the scaled y of the current node's centre; level 0 gives (int)(ratio*4225).
		return (int) (ratio * levelXY[curLevel][1]);
	}
	
	/**
	 * Called after the level-up animation has ended and the icon has been placed at the new node.
	 */
	public interface OnLevelUpListener{
		public void onLevelUp();
	}
}
