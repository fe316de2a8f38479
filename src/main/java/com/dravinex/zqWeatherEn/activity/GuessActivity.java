/*
 * Runs a picture word-guessing game in which each question's XML supplies a hint, a string of
 * option characters and an answer, and the player fills one slot per answer character by tapping
 * characters in a grid. Progress lives in one SharedPreferences file: question index, per-question
 * hint count and hint order, local and server totals, and either a seed or a stored question
 * order. loadSaveInfo reads that file, and the static helpers at the end read and write the same
 * keys for other screens. initQuestion builds each question from loadXml, loadGuessImage,
 * loadSelectItems and loadGuessItems. A correct answer goes through showRightDialog to
 * nextQuestion, which loads the next question or starts ten-question batch downloads whose results
 * re-enter nextQuestion on the main thread.
 */
package com.dravinex.zqWeatherEn.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinex.zqUtil.tools.IWbCallback;
import com.dravinex.zqUtil.tools.ShareUtil;
import com.dravinex.zqUtil.tools.WXUtil;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.dialog.BaseDialog;
import com.dravinex.zqWeatherEn.dialog.GuessDialogRight;
import com.dravinex.zqWeatherEn.dialog.WaitingDialog;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;
import com.dravinex.zqWeatherEn.growUp.SinaPref;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Activity that handles taps on its own buttons, taps in the option grid and authorization results
 * through IWbCallback; the slot, grid and hint lists below are rebuilt for every question.
 */
public class GuessActivity extends ShareBaseActivity implements
		OnClickListener, OnItemClickListener, IWbCallback{
	
	private static final String TAG = "GuessActivity";
	
	/**
	 * Name of the SharedPreferences file shared by the instance code and the static helpers; every
	 * key below is stored in it.
	 */
	private static final String GUESS_PREF = "GuessPref";
	private static final String GUESS_TOKEN_NUM = "guess_token_num";
	private static final String GUESS_QUESTION_COMBO = "guess_question_combo";
	private static final String GUESS_QUESTION_INDEX = "guess_question_index";
	/**
	 * Holds the formatted date written in onDestroy; loadSaveInfo compares it with today to grant
	 * one extra hint on a new day.
	 */
	private static final String GUESS_OPEN_TIME = "guess_open_time";
	private static final String GUESS_QUESTION_HINT_NUM = "guess_question_hint_num";
	
	/**
	 * Count of questions available on the device, assets plus downloaded files; loadSaveInfo
	 * defaults it to DEFAULT_QUESTION_CNT.
	 */
	private static final String GUESS_QUESTION_TOTAL = "guess_question_total";
	/**
	 * Dash-terminated id list such as "3-0-7-", read only when no seed is stored.
	 */
	private static final String GUESS_QUESTION_ORDER = "guess_question_order";
	/**
	 * Seed kept as a string of milliseconds; the value "0" means no seed, and the stored order
	 * string is used instead.
	 */
	private static final String GUESS_QUESTION_SEED = "guess_question_seed";
	/**
	 * Shuffled slot order for the current question; the literal string "null" marks a question
	 * whose order is not yet drawn.
	 */
	private static final String GUESS_QUESTION_HINT_ORDER = "guess_question_hint_order";
	private static final String GUESS_QUESTION_SERVER_TOTAL = "guess_question_server_total";
	private static final String GUESS_FIRST_ENTER = "guess_first_enter";
	
	/**
	 * Base URLs; download appends the URL-encoded file name to them.
	 */
	private static final String GUESS_XML = "http://guess.example/title/";
	private static final String GUESS_PIC = "http://guess.example/pic/";
	
	/**
	 * Document read by getQuestionServerTotal to learn how many questions the server holds.
	 */
	private static final String GUESS_NUM = "http://guess.example/total/xmlRecord.xml";
	private static final String GUESS_WIFI_AUTO_DOWNLOAD = "guess_wifi_auto_download";
	
	/**
	 * Directory template for downloaded pictures on external storage; the #Package# marker is
	 * replaced with getPackageName() before each use.
	 */
	private static final String SD_PATH = Environment.getExternalStorageDirectory()
            .getPath() + File.separator + "Android/data/#Package#";
	
	/**
	 * Questions with an index below this are bundled as assets, so loadXml and loadGuessImage
	 * switch their source on it; it is also the default for both totals.
	 */
	private static final int DEFAULT_QUESTION_CNT = 60; 
	/**
	 * Connect and read timeout in milliseconds, 30 seconds.
	 */
	private static final int TIMEOUT = 30 * 1000;
	
	/**
	 * Also the length of the prefix of hintIndexs and hintSelectIndexs treated as revealed;
	 * initQuestion caps it at the answer length minus one.
	 */
	private int hintNum = 0;//当前题的提示数，换题重置
	private int tokenNum = 0;//总元宝，统计用
	private int guessIndex = 0;//猜第几个字，换题重置
	private int questionIndex = 0;//第几题，整个游戏从前到后
	private int questionTotal = 0;//从服务器下载的总数
	private int questionCombo = 0;//连续猜对数
	private int questionServerTotal = 0;//服务器上数量
	
	private QuestionInfo questionInfo;
	
	/**
	 * Static so it outlives one instance of the screen; set when a batch starts and cleared by
	 * download callbacks and by finish.
	 */
	private static boolean isDownload = false;
	/**
	 * Static waiting dialog; whichever download completes first and is allowed to clear state
	 * dismisses it and sets it back to null.
	 */
	private static WaitingDialog wd = null;
	
	private LinearLayout llGuessItems;
	/**
	 * Child animations of R.anim.guess in resource order; the code picks them by position (1, 2,
	 * 3, 4 and 6), so reordering the resource changes which effect plays where.
	 */
	private List<Animation> animSet;
	private List<GuessItem> guessItems;
	private List<String> selectItems;
	private GridView gridSelectItems;
	/**
	 * Flips on each repeat of the wrong-answer animation to alternate the slot text between red
	 * and its normal color.
	 */
	private boolean isRed = false;
	/**
	 * True while the enlarged image overlay shows; the back key then closes the overlay instead of
	 * asking to exit.
	 */
	private boolean isScaled = false;
	/**
	 * Persisted permission for prefetching on Wi-Fi, set again when the player starts a download
	 * over Wi-Fi.
	 */
	private boolean isAutoDownload = true;
	/**
	 * Cleared when a batch fails so nextQuestion stops prefetching; initQuestion sets it again for
	 * each new question.
	 */
	private boolean isDownSuccess = true;
	
	/**
	 * One 0/1 mark per option, used while matching answer characters to options so that repeated
	 * characters map to distinct options.
	 */
	private List<Integer> selectFlags;
	
	/**
	 * Non-null only while the repeating shake runs; it starts after a wrong answer and stops in
	 * initQuestion and onDestroy.
	 */
	private Handler shakeHandler = null;
	
	/**
	 * Plays animation 6 on the hint and share buttons and reposts itself every 10 seconds until
	 * removed.
	 */
	private Runnable shakeRunnable = new Runnable() {
		
		@Override
		public void run() {
			findViewById(R.id.hint).startAnimation(animSet.get(6));
			findViewById(R.id.share).startAnimation(animSet.get(6));
			shakeHandler.postDelayed(this, 10000);
		}
	};
	
	private SharedPreferences pref;
	private GrowthSystem gs;
	
	/**
	 * hintIndexs is a shuffled list of answer slot positions, and its first hintNum entries are
	 * the revealed slots; hintSelectIndexs holds, in the same order, the grid position of the
	 * option that fills each of them.
	 */
	private List<Integer> hintIndexs;
	private List<Integer> hintSelectIndexs;
	/**
	 * Maps a question index (play order) to the server id used in file names.
	 */
	private List<Integer> questionIdOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guess);
		
		// Each creation stores zero for the token count and combo, so the values shown and
		// returned to the caller count from this visit.
		SharedPreferences.Editor ed = getSharedPreferences(GUESS_PREF, Context.MODE_PRIVATE).edit();
		ed.putInt(GUESS_TOKEN_NUM, 0);
		ed.putInt(GUESS_QUESTION_COMBO, 0);
		ed.commit();
		
		// Order matters: initView sets pref, which loadSaveInfo reads, and loadSaveInfo fills
		// questionIdOrder, which initQuestion needs.
		initView();
		loadSaveInfo();
		initQuestion();
		gs = GrowthSystem.getInstance();
		
		// Picks a dialog when nothing local is left to play: with index 60 and local total 60, a
		// server total of 80 (at least 70) offers a download, 65 shows the finish dialog, and an
		// index at or past the server total always finishes.
		if(questionIndex >= questionServerTotal) {
			showFinishDialog();
		} else if(questionIndex >= questionTotal && questionIndex < questionServerTotal) {
			if(questionServerTotal >= questionTotal + 10) {
				showDownloadDialog();
			} else {
				Log.i(TAG, "No more questions!");
				showFinishDialog();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-read on every resume so the token label matches whatever saveState last committed.
		tokenNum = pref.getInt(GUESS_TOKEN_NUM, 0);
		questionCombo = pref.getInt(GUESS_QUESTION_COMBO, 0);
		
		((TextView)findViewById(R.id.token_num)).setText("" + tokenNum);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the shake loop so the runnable does not keep touching views of a destroyed screen.
		if(shakeHandler != null) {
			shakeHandler.removeCallbacks(shakeRunnable);
			shakeHandler = null;
		}
		
		// Time months are zero-based, hence the +1; loadSaveInfo builds the same string so two
		// dates from the same day compare equal.
		Time time = new Time();
		time.setToNow();
		String date = getString(R.string.date_format, time.year, time.month + 1, time.monthDay);
		
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(GUESS_OPEN_TIME, date);
		ed.commit();
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		pref = getSharedPreferences(GUESS_PREF, Context.MODE_PRIVATE);
		// getAnimations returns the set's children in the order the resource declares them.
		animSet = ((AnimationSet)AnimationUtils.loadAnimation(this, R.anim.guess)).getAnimations();
		
		llGuessItems = ((LinearLayout)findViewById(R.id.guess_items));
		gridSelectItems = ((GridView)findViewById(R.id.select_items));
		
		findViewById(R.id.guess_back).setOnClickListener(this);
		findViewById(R.id.image).setOnClickListener(this);
		findViewById(R.id.scale_image).setOnClickListener(this);
		findViewById(R.id.hint).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
				
		// Over-scroll mode only exists from API level 9; older systems get a zero fading edge
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			gridSelectItems.setOverScrollMode(View.OVER_SCROLL_NEVER);
		} else {
			gridSelectItems.setFadingEdgeLength(0);
		}
	}
	
	/**
	 * Persists only tokens and combo; index and hint state are written where they change.
	 */
	private void saveState() {
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(GUESS_TOKEN_NUM, tokenNum);
		ed.putInt(GUESS_QUESTION_COMBO, questionCombo);
		ed.commit();
	}
	
	private void loadSaveInfo() {
		// Both totals fall back to 60 when the keys are absent, such as after clearGuessHint.
		questionServerTotal = pref.getInt(GUESS_QUESTION_SERVER_TOTAL, DEFAULT_QUESTION_CNT);
		questionTotal = pref.getInt(GUESS_QUESTION_TOTAL, DEFAULT_QUESTION_CNT);
		questionIndex = pref.getInt(GUESS_QUESTION_INDEX, 0);
		isAutoDownload = pref.getBoolean(GUESS_WIFI_AUTO_DOWNLOAD, true);
		hintNum = pref.getInt(GUESS_QUESTION_HINT_NUM, 0);
		
		Time time = new Time();
		time.setToNow();
		String date = getString(R.string.date_format, time.year, time.month + 1, time.monthDay);
		
		String lastDate = pref.getString(GUESS_OPEN_TIME, "");
		// An empty stored date means the screen was never closed, so there is no bonus. Otherwise
		// any different day adds exactly one hint, however many days passed: a stored hintNum of 1
		// becomes 2 and is saved at once.
		if(!lastDate.equals("") && !date.equals(lastDate)) {
			hintNum++;
			SharedPreferences.Editor ed = pref.edit();
			ed.putInt(GUESS_QUESTION_HINT_NUM, hintNum);
			ed.commit();
		}
		
		String seed = pref.getString(GUESS_QUESTION_SEED, "0");
		if(!seed.equals("0")) {
			Log.i(TAG, "[loadSaveInfo] Seed: " + seed);
			
			// Builds the order in blocks of ten ids, appending a block only when i reaches 9, 19
			// and so on; with a server total of 65 the list gets 60 entries, ids 0 to 59.
			questionIdOrder = new ArrayList<Integer>();
			List<Integer> templateOrder = new ArrayList<Integer>();
			
			for(int i = 0; i < questionServerTotal; ++i) {
				templateOrder.add(i);
				if(i % 10 == 9) {
					// A new Random with the same seed for every block gives each block the same
					// permutation and makes the whole order repeatable from the seed alone.
					Collections.shuffle(templateOrder, new Random(Long.valueOf(seed)));
					questionIdOrder.addAll(templateOrder);
					templateOrder.clear();
				}
			}
			
			// Built only for the log line.
			String order = "";
			for(int i = 0; i < questionIdOrder.size(); ++i) {
				order += String.valueOf(questionIdOrder.get(i)) + '-';
			}
			Log.i(TAG, "[loadSaveInfo] New Order: " + order);
			
		} else {
			String order = pref.getString(GUESS_QUESTION_ORDER, "");
			Log.i(TAG, "[loadSaveInfo] Order: " + order);
			
			// split drops trailing empty strings, so "3-0-7-" yields three ids.
			String[] orderArray = order.split("-");
			questionIdOrder = new ArrayList<Integer>();
			for(int i = 0; i < orderArray.length; ++i) {
				questionIdOrder.add(Integer.valueOf(orderArray[i]));
			}
		}
	}
	
	private void initQuestion() {
		
		// Cancels the single-file download so its callback cannot act on the question being
		// replaced; a cancelled AsyncTask does not run onPostExecute.
		if(asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		
		((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.guess_image);
		((ImageView)findViewById(R.id.scale_image)).setImageResource(R.drawable.guess_image);
		
		// Controls stay hidden until a question loads, so a failed load leaves an empty screen.
		findViewById(R.id.hint).setVisibility(View.GONE);
		findViewById(R.id.share).setVisibility(View.GONE);
		findViewById(R.id.question_group).setVisibility(View.INVISIBLE);
		
		if(shakeHandler != null) {
			shakeHandler.removeCallbacks(shakeRunnable);
			shakeHandler = null;
		}
		// Each new question allows prefetch attempts again after an earlier batch failure.
		isDownSuccess = true;
		
		guessIndex = 0;
		
		if(selectItems != null) {
			selectItems.clear();
		}
		if(guessItems != null) {
			guessItems.clear();
		}
		if(llGuessItems != null) {
			llGuessItems.removeAllViews();
		}
		
		// No local file exists for this index; callers such as nextQuestion and onCreate decide
		// which dialog to show.
		if(questionIndex >= questionTotal) {
			Log.e(TAG, "[initQuestion] questionIndex >= questionTotal");
			return;
		}
		
		// loadXml returns null for a missing or incomplete file and starts a background fetch
		// whose success calls nextQuestion, which runs this method again.
		questionInfo = loadXml(questionIndex);
		if(questionInfo != null) {
			
			findViewById(R.id.hint).setVisibility(View.VISIBLE);
			findViewById(R.id.share).setVisibility(View.VISIBLE);
			findViewById(R.id.question_group).setVisibility(View.VISIBLE);
			
			((TextView)findViewById(R.id.question_group)).setText(questionInfo.hint);
			
			loadGuessImage(questionInfo.image);
			loadSelectItems(questionInfo.option);
			loadGuessItems(questionInfo.answer.length());
			gridSelectItems.setAdapter(new SelectItemsAdapter());
			gridSelectItems.setOnItemClickListener(this);
			
			// Keeps at least one slot for the player: an answer of 4 characters with hintNum 5
			// stores 3.
			if(hintNum >= questionInfo.answer.length()) {
				hintNum = questionInfo.answer.length() - 1;
				SharedPreferences.Editor ed = pref.edit();
				ed.putInt(GUESS_QUESTION_HINT_NUM, hintNum);
				ed.commit();
			}
			
			// 标记已用作提示的选项
			if(selectFlags != null) {
				selectFlags.clear();
			}
			// A fresh list of zeros, one per option, before matching hint characters.
			selectFlags = new ArrayList<Integer>();
			for(int i = 0; i < selectItems.size(); ++i) {
				selectFlags.add(0);
			}
			
			if(hintIndexs != null) {
				hintIndexs.clear();
			}
			
			String hintOrder = pref.getString(GUESS_QUESTION_HINT_ORDER, "null");
			Log.i(TAG, "hintOrder: " + hintOrder);
			// Draws a new slot order only for a new question; the stored order keeps the same
			// slots revealed across restarts and daily bonuses within one question.
			if(hintOrder.equals("null")) { // 新的一题
				hintIndexs = new ArrayList<Integer>();
				for(int i = 0; i < questionInfo.answer.length(); ++i) {
					hintIndexs.add(i);
				}
				Collections.shuffle(hintIndexs);
				
				String hintOrderTemp = "";
				for(int i = 0; i < hintIndexs.size(); ++i) {
					hintOrderTemp += String.valueOf(hintIndexs.get(i)) + '-';
				}
				Log.i(TAG, "new hintOrder: " + hintOrderTemp);
				
				SharedPreferences.Editor ed = pref.edit();
				ed.putString(GUESS_QUESTION_HINT_ORDER, hintOrderTemp);
				ed.commit();
			} else {
				String[] hintOrderArray = hintOrder.split("-");
				hintIndexs = new ArrayList<Integer>();
				for(int i = 0; i < hintOrderArray.length; ++i) {
					hintIndexs.add(Integer.valueOf(hintOrderArray[i]));
				}
			}
			
			if(hintSelectIndexs != null) {
				hintSelectIndexs.clear();
			}
			// For each slot in hint order, takes the first unused option equal to that answer
			// character. For answer "ABA", options "AXBA" and hintIndexs [2,0,1], slot 2 takes
			// option 0, slot 0 takes option 3 because option 0 is flagged, and slot 1 takes option
			// 2, giving [0,3,2].
			hintSelectIndexs = new ArrayList<Integer>();
			for(int i = 0; i < questionInfo.answer.length(); ++i) {
				for(int j = 0; j < selectItems.size(); ++j) {
					// One-character substring, one UTF-16 unit, matching how loadSelectItems
					// splits options.
					String hintChar = questionInfo.answer.substring(hintIndexs.get(i), hintIndexs.get(i) + 1);
					String optionChar = selectItems.get(j);
					if(optionChar.equals(hintChar) && selectFlags.get(j) != 1) {
						hintSelectIndexs.add(j);
						selectFlags.set(j, 1);
						
						break;
					}
				}
			}
			
			// Fills the first hintNum revealed slots with their characters and the static
			// background; OnLinearLayoutClick refuses to clear these slots.
			for(int i = 0; i < hintNum; ++i) {
				GuessItem guessItem = guessItems.get(hintIndexs.get(i));
				if(guessItem != null) {
					guessItem.view.setText(selectItems.get(hintSelectIndexs.get(i)));
					guessItem.view.setTextColor(getResources().getColor(R.color.main_dark_green));
					guessItem.view.setBackgroundResource(R.drawable.shape_guess_item_static);
					guessItem.content = selectItems.get(hintSelectIndexs.get(i));
					guessItem.selectIndex = hintSelectIndexs.get(i);
				}
			}
			
			// Points the input cursor at the first empty slot; the cap above guarantees at least
			// one exists.
			for(int i = 0; i < guessItems.size(); ++i) {
				if(guessItems.get(i).selectIndex == -1) {
					guessIndex = i;
					break;
				}
			}
			((TextView)findViewById(R.id.token_num)).setText("" + tokenNum);
			((TextView)findViewById(R.id.question_index)).setText("" + (questionIndex + 1));
			((TextView)findViewById(R.id.question_total)).setText("/" + questionTotal);
		} else {
			Log.e(TAG, "[initQuestion] loadXml Failed");
		}
	}
	
	private QuestionInfo loadXml(int index) {
		QuestionInfo info = null;
		
		// A null result here starts no download, unlike the failures below.
		if(questionIdOrder == null || questionIdOrder.size() < index + 1) {
			return info;
		}
		
		// File name comes from the guess_filename format resource applied to the server id;
		// download builds the same name.
		String filename = String.format(getString(R.string.guess_filename), questionIdOrder.get(index));
		InputStream input = null;
		
		try {
			// XML标签
			final String XMLTAG_QUESTION = "Question";
			final String XMLTAG_ID = "id";
			final String XMLTAG_HINT = "hint";
			final String XMLTAG_OPTION = "option";
			final String XMLTAG_ANSWER = "answer";
			final String XMLTAG_IMAGE = "image";

			// Chooses the source by the questionIndex field rather than the parameter; every shown
			// caller passes questionIndex itself.
			if (questionIndex < DEFAULT_QUESTION_CNT) {
				input = getAssets().open(filename + ".xml");
			} else {
				input = openFileInput(filename + ".xml");
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();

			// For each recognized start tag, next() moves onto its text event and getText reads
			// it. A Question tag creates the object. Any exception, such as a missing file or a
			// non-numeric id, is caught and leaves info as far as parsing got.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals(XMLTAG_QUESTION)) {
						info = new QuestionInfo();
					} else if (parser.getName().equals(XMLTAG_ID)) {
						parser.next();
						info.id = Integer.parseInt(parser.getText());
					} else if (parser.getName().equals(XMLTAG_HINT)) {
						parser.next();
						info.hint = parser.getText();
					} else if (parser.getName().equals(XMLTAG_OPTION)) {
						parser.next();
						info.option = parser.getText();
					} else if (parser.getName().equals(XMLTAG_ANSWER)) {
						parser.next();
						info.answer = parser.getText();
					} else if (parser.getName().equals(XMLTAG_IMAGE)) {
						parser.next();
						info.image = parser.getText();
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// A file cut short, whether or not the parser noticed, leaves the question without its
		// options or answer; it counts as unreadable.
		if(info != null && (info.option == null || info.answer == null)) {
			info = null;
		}
		
		if(info == null) {
			// Fetches the current question's XML in the background; on success its callback calls
			// nextQuestion, which reloads this index from the new file.
			downloadCurXml(questionIndex);
		}
		
		return info;
	}
	
	private void loadGuessImage(String imageName) {
		InputStream input = null;
		try {
			
			Bitmap bitmap = null;
			// Bundled questions read the picture directly from assets.
			if(questionIndex < DEFAULT_QUESTION_CNT) {
				input = getAssets().open(imageName);
				bitmap = BitmapFactory.decodeStream(input);
				((ImageView)findViewById(R.id.scale_image)).setImageBitmap(bitmap);
				((ImageView)findViewById(R.id.image)).setImageBitmap(bitmap);
			} else {
				// Without mounted external storage the toast shows and the placeholder image
				// stays.
				if(!checkSDCard()) {
					Toast.makeText(App.getContext().getApplicationContext(), R.string.not_found_sd, Toast.LENGTH_LONG).show();
					return;
				} else {
					String pngName = SD_PATH.replace("#Package#", getPackageName());
					File file = new File(pngName);
					if(!file.exists()) {
						file.mkdirs();
					}
					pngName += File.separator + imageName;
					
					file = new File(pngName);
					// A missing file starts a background fetch and still falls through to
					// FileInputStream, which fails and lands in the catch; downloadCurPic's
					// callback reloads the image on success.
					if(!file.exists()) {
						Toast.makeText(App.getContext().getApplicationContext(), R.string.not_found_pic, Toast.LENGTH_SHORT).show();
						
						downloadCurPic(questionIndex);
					}
					
					input = new FileInputStream(pngName);
					bitmap = BitmapFactory.decodeStream(input);
					// A file that does not decode also triggers a fetch, and the null bitmap still
					// gets set, clearing both image views.
					if(bitmap == null) {
						Toast.makeText(App.getContext().getApplicationContext(), R.string.not_found_pic, Toast.LENGTH_SHORT).show();
						downloadCurPic(questionIndex);
					}
					
					((ImageView)findViewById(R.id.scale_image)).setImageBitmap(bitmap);
					((ImageView)findViewById(R.id.image)).setImageBitmap(bitmap);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void loadSelectItems(String options) {
		// Splits the option string into one-character strings in order, keeping repeats as
		// separate entries, so grid position equals list index: "ABA" gives ["A","B","A"].
		selectItems = new ArrayList<String>();
		
		for(int i = 0; i < options.length(); ++i) {
			
			selectItems.add(options.substring(i, i + 1));
		}
	}
	
	private void loadGuessItems(int num) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		guessItems = new ArrayList<GuessItem>();
		// One square slot per answer character, tagged with its index so OnLinearLayoutClick can
		// find its GuessItem.
		for(int i = 0; i < num; ++i) {
			TextView tv = new TextView(this);
			tv.setTag(i);
			tv.setBackgroundResource(R.drawable.shape_guess_item_bg);
			tv.setGravity(Gravity.CENTER);
			
			// Slots among the first hintNum entries of hintIndexs get the green used for revealed
			// characters; the rest are white.
			if(hintIndexs != null && hintIndexs.subList(0, hintNum).contains(i)) {
				tv.setTextColor(getResources().getColor(R.color.main_dark_green));
			} else {
				tv.setTextColor(getResources().getColor(R.color.font_white));
			}
			
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			
			// Size is 32 density-independent pixels converted to pixels, for example 64 px at
			// density 2; the 4-pixel margins are raw pixels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(32 * dm.density), (int)(32 * dm.density));
			lp.leftMargin = 4;
			lp.rightMargin = 4;
			tv.setLayoutParams(lp);
			
			tv.setOnClickListener(new OnLinearLayoutClick());
			
			llGuessItems.addView(tv);
			GuessItem guessItem = new GuessItem();
			guessItem.view = tv;
			guessItem.content = "";
			// -1 marks an empty slot; otherwise it holds the grid position of the option that
			// filled it.
			guessItem.selectIndex = -1;
			guessItems.add(guessItem);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.guess_back:
			// Builds a key event with repeat count 0 so the on-screen back button gets exactly the
			// hardware back handling.
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			onKeyDown(KeyEvent.KEYCODE_BACK, event);
			break;
		
		case R.id.hint:
			showHintDialog();
			break;
			
		case R.id.image:
			// Shows the enlarged overlay with animation 1; tapping the enlarged image hides it
			// again without animation.
			isScaled = true;
			findViewById(R.id.scale_image_bg).setVisibility(View.VISIBLE);
			findViewById(R.id.scale_image).setVisibility(View.VISIBLE);
			findViewById(R.id.scale_image).startAnimation(animSet.get(1));
			break;
			
		case R.id.scale_image:
			isScaled = false;
			findViewById(R.id.scale_image_bg).setVisibility(View.GONE);
			findViewById(R.id.scale_image).setVisibility(View.GONE);
			break;
			
		case R.id.share:
			showShareDialog();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		switch(parent.getId()) {
		case R.id.select_items:
			// Every slot is already filled, so further option taps are ignored.
			if(guessIndex >= guessItems.size()) {
				return;
			}
			
			GuessItem guessItem = guessItems.get(guessIndex);
			if(guessItem != null) {
				// The option is hidden, not removed; the stored position lets a later slot clear
				// show it again through findViewWithTag.
				view.setVisibility(View.INVISIBLE);
				guessItem.view.setText(selectItems.get(position));
				guessItem.view.startAnimation(animSet.get(4));
				guessItem.content = selectItems.get(position);
				guessItem.selectIndex = position;
			}
			
			// Moves the cursor to the next empty slot, skipping filled ones: with slots [A,_,H,_],
			// H hinted and the cursor at 1, filling slot 1 moves the cursor to 3.
			while(true) {
				++guessIndex;
				if(guessIndex >= guessItems.size()) {
					break;
				}
				if(guessItems.get(guessIndex).selectIndex == -1) {
					break;
				}
			}
			
			// The cursor passed the end, so all slots are filled and the concatenated text is
			// compared with the answer.
			if(guessIndex >= guessItems.size()) {
				String content = "";
				for(int i = 0; i < guessItems.size(); ++i) {
					content += guessItems.get(i).content;
				}
				
				if(!content.equals(questionInfo.answer)) {
					// On a wrong answer animation 3 plays on the slot row, flipping the text
					// between red and normal colors on each repeat, and at its end the 10-second
					// shake starts; the listener is replaced on the shared Animation each time.
					animSet.get(3).setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							isRed = false;
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							isRed = !isRed;
							
							for(int i = 0; i < guessItems.size(); ++i) {
								int color = 0;
								if(isRed) {
									color = getResources().getColor(R.color.sub_red);
								} else {
									if(hintIndexs != null && hintIndexs.subList(0, hintNum).contains(i)) {
										color = getResources().getColor(R.color.main_dark_green);
									} else {
										color = getResources().getColor(R.color.font_white);
									}
								}
								guessItems.get(i).view.setTextColor(color);
							}
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							if(shakeHandler != null) {
								shakeHandler.removeCallbacks(shakeRunnable);
								shakeHandler = null;
							}
							// A fresh Handler on the main thread, since this callback runs there;
							// any earlier shake is removed first so only one loop runs.
							shakeHandler = new Handler();
							shakeHandler.post(shakeRunnable);
						}
					});
					llGuessItems.startAnimation(animSet.get(3));
				} else {
					showRightDialog();
				}
			}
			
			break;
		}
	}
	
	private void nextQuestion() {
		Log.i(TAG, "isDownload:" + isDownload + " questionIndex:" + questionIndex + " questionTotal:" + questionTotal);
		// Out of local questions: while a batch runs the waiting dialog shows, and the batch's
		// callback calls back here. Otherwise a download is offered only when the server has at
		// least ten more questions.
		if(questionIndex >= questionTotal) {
			 if(isDownload) {
				showWaitingDialog();
			} else {
				if(questionServerTotal >= questionTotal + 10) {
					showDownloadDialog();
				} else {
					Log.i(TAG, "No more questions!");
					showFinishDialog();
				}
			}
		} else {
			// Prefetches within 6 of the local end on Wi-Fi (state 2): with a local total of 70,
			// index 64 satisfies 64 >= 64 and fetches questions 70 to 79 if the server total is at
			// least 80.
			if(isDownSuccess && !isDownload && 
					questionIndex >= questionTotal - 6
					&& checkNetworkState() == 2 && isAutoDownload) {
				
				if(questionServerTotal >= questionTotal + 10) {
					downloadQuestion(questionTotal, 10);
					// Set after starting the task; its onPostExecute runs later on the main
					// thread, so the flag is true before the task can clear it.
					isDownload = true;
				}
			}
			
			initQuestion();
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Repeat count 0 ignores auto-repeats from a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// An open overlay consumes the back press by closing, without the exit dialog.
			if(isScaled) {
				isScaled = false;
				findViewById(R.id.scale_image_bg).setVisibility(View.GONE);
				findViewById(R.id.scale_image).setVisibility(View.GONE);
				return false;
			}
			// The screen is not finished here; only the exit button in the confirm dialog finishes
			// it.
			showExitConfirmDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void downloadQuestion(final int start, final int cnt) {
		Log.i(TAG, "download start:" + start + " end:" + (start + cnt));
		findViewById(R.id.question_downloading).setVisibility(View.VISIBLE);
		
		// Kept in questionTask so finish can cancel it.
		questionTask = new AsyncTask<Integer, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... params) {
				boolean res = true;
				// Each question needs its XML and then its picture; the first failure stops the
				// loop and returns false, leaving later questions unfetched.
				for (int i = params[0]; i < params[0] + params[1]; ++i) {
					
					Log.i(TAG, "Download id: " + String.valueOf(questionIdOrder.get(i)));
					
					res = download(questionIdOrder.get(i), "xml");
					if (res) {
						res = download(questionIdOrder.get(i), "pic");
						if (!res) {
							// Picture failures toast the reason on the main looper: no mounted
							// storage, or less than 100 KB free.
							if(!checkSDCard()) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												App.getContext().getApplicationContext(),
												R.string.guess_no_sdcard,
												Toast.LENGTH_LONG).show();
									}
								});
								
							} else if(checkSDCardFreeSpace() < 100) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												App.getContext().getApplicationContext(),
												R.string.guess_full_sdcard,
												Toast.LENGTH_LONG).show();
									}
								});
								
							}
							break;
						}
					} else {
						break;
					}
				}
				return res;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Every completed batch clears the flag, hides the indicator and dismisses the
				// waiting dialog.
				isDownload = false;
				findViewById(R.id.question_downloading).setVisibility(
						View.GONE);

				if (wd != null) {
					wd.dismiss();
					wd = null;
				}

				if (result) {
					// Success makes start + cnt the local total and persists it: start 60 and cnt
					// 10 give 70.
					questionTotal = start + cnt;
					SharedPreferences.Editor ed = pref.edit();
					ed.putInt(GUESS_QUESTION_TOTAL, questionTotal);
					ed.commit();
					((TextView) findViewById(R.id.question_total)).setText("/" + questionTotal);
					
					// Reloads when the player already stands in the new range: index 60 with the
					// new total 70 passes 60 >= 60 and nextQuestion loads question 60; a prefetch
					// at index 64 into a new total of 80 does not reload.
					if(questionIndex >= questionTotal - 10) {
						nextQuestion();
					}
					
				} else {
					// Failure stops further prefetching; a player stuck at the end gets
					// nextQuestion again, which now offers the download dialog because isDownload
					// is false.
					isDownSuccess = false;
					Log.w(TAG, "Download Failed");
					
					if(questionIndex >= questionTotal) {
						nextQuestion();
					}
				}
			}

		}.execute(start, cnt);
	}
	
	/**
	 * asyncTask holds the single-file download that initQuestion cancels. questionTask holds the
	 * batch download that finish cancels.
	 */
	AsyncTask<?, ?, ?> asyncTask = null;
	AsyncTask<?, ?, ?> questionTask = null;
	
	private void downloadCurPic(final int index) {
		findViewById(R.id.question_downloading).setVisibility(View.VISIBLE);
		
		// Kept in asyncTask so initQuestion can cancel it when the question changes.
		asyncTask = new AsyncTask<Integer, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Integer... params) {
				
				// The index goes through questionIdOrder to reach the server id.
				boolean res = download(questionIdOrder.get(params[0]), "pic");
				if(!res) {
					if(!checkSDCard()) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(App.getContext().getApplicationContext(), R.string.guess_no_sdcard, Toast.LENGTH_LONG).show();
							}
						});
						
					} else if(checkSDCardFreeSpace() < 100) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(App.getContext().getApplicationContext(), R.string.guess_full_sdcard, Toast.LENGTH_LONG).show();
							}
						});
						
					}
				}
				
				return res;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A batch still running keeps its flag, its indicator and its waiting dialog.
				if (questionTask == null || questionTask.getStatus() == AsyncTask.Status.FINISHED) {
					isDownload = false;
					findViewById(R.id.question_downloading).setVisibility(View.GONE);

					if (wd != null) {
						wd.dismiss();
						wd = null;
					}
				}

				if (result) {
					// Reloads the picture for the question that is still current, since a question
					// change cancels this task before it can reach here.
					loadGuessImage(questionInfo.image);
				}
			}
			
		}.execute(index);
	}
	
	private void downloadCurXml(final int index) {
		// Unlike the picture fetch, this shows no downloading indicator.
		asyncTask = new AsyncTask<Integer, Integer, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Integer... params) {
				
				boolean res = download(questionIdOrder.get(params[0]), "xml");
				return res;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if(questionTask == null || questionTask.getStatus() == AsyncTask.Status.FINISHED) {
					isDownload = false;
					
					if(wd != null) {
						wd.dismiss();
						wd = null;
					}
				}
				
				// Success goes through nextQuestion, which reruns initQuestion for the same index
				// now that the file exists; failure leaves the question blank with its controls
				// hidden.
				if(result) {
					nextQuestion();
				}
			}
			
		}.execute(index);
	}
	
	protected boolean download(int id, String type) {
		boolean res = false;
		// Any type other than "xml" is treated as a picture.
		if(type.equals("xml")) {
			try {
				String xmlFileName = String.format(getString(R.string.guess_filename), id) + ".xml";
				// The file name is URL-encoded before being appended to the base, so a space
				// becomes '+'.
				String xmlUrl = GUESS_XML + URLEncoder.encode(xmlFileName, "utf-8");
				res = downloadXml(this, xmlUrl, xmlFileName);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				String picFileName = String.format(getString(R.string.guess_filename), id) + ".png";
				String picUrl = GUESS_PIC + URLEncoder.encode(picFileName, "utf-8");
				res = downloadPic(this, picUrl, picFileName);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		return res;
	}
	
	private boolean downloadXml(Context context, String xmlUrl, String fileName) {
		boolean success = false;
		Log.i(TAG, "download xml url = " + xmlUrl);
		
		try {
			URL url = new URL(xmlUrl);
			URLConnection conn = App.openConnection(url);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.connect();
			InputStream input = conn.getInputStream();
			Log.i(TAG, "" + conn.getContentLength());
			// A content length of 0 counts as failure, while -1 (length unknown) is accepted. An
			// error mid-stream returns false and can leave a partial file, which loadXml then
			// treats as unreadable.
			if (input != null && conn.getContentLength() != 0) {
				// Writes to app-private storage where loadXml's openFileInput looks, replacing any
				// older file of the same name.
				FileOutputStream fos = context.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = input.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				success = true;
			} else {
				Log.e(TAG, "Download File Failed!");
			}
		} catch(MalformedURLException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	private boolean downloadPic(Context context, String picUrl, String fileName) {
		boolean success = false;
		Log.i(TAG, "download xml url = " + picUrl);
		
		try {
			URL url = new URL(picUrl);
			URLConnection conn = App.openConnection(url);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.connect();
						
			InputStream input = conn.getInputStream();
			
			if (input != null && conn.getContentLength() != 0) {
				
				// Unmounted storage or less than 100 KB free leaves success false and writes
				// nothing.
				if(!checkSDCard()) {
					
				} else if(checkSDCardFreeSpace() < 100) {
					
					Log.e(TAG, "checkSDCardFreeSpace: " + checkSDCardFreeSpace());
				} else {
					
					String pngName = SD_PATH.replace("#Package#", context.getPackageName());
					File file = new File(pngName);
					if(!file.exists()) {
						file.mkdirs();
					}
					
					// Same directory and name that loadGuessImage reads.
					pngName += File.separator + fileName;
					FileOutputStream fos = new FileOutputStream(pngName);
					
					byte[] buffer = new byte[4096];
					int len;
					while ((len = input.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.close();
					success = true;
				}
			} else {
				Log.e(TAG, "Download File Failed!");
			}
		} catch(MalformedURLException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	private void showRightDialog() {

		final GuessDialogRight dialog = new GuessDialogRight(this, R.style.Theme_dialog);
		
		// Shows the combo the player will have once this answer counts.
		dialog.setCombo(questionCombo + 1);
		dialog.setAnswer(questionInfo.answer);
		
		dialog.setLinearLayout(R.layout.dialog_guess_right);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog.findViewById(R.id.dialog_guess_btn_continue).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// Rewards are applied only in the cancel listener; the continue button calls cancel() and
		// the back key also cancels, while taps outside are disabled.
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Each correct answer adds one to index and combo and five tokens both locally and
				// in GrowthSystem, resets the hint count and marks the hint order "null" so the
				// next question draws a new one.
				++questionIndex;
				++questionCombo;
				tokenNum += 5;
				gs.addToken(5);
				saveState();
				hintNum = 0;
				
				// Reports progress every 20 questions, for example on reaching 20 and 40.
				if (questionIndex % 20 == 0) {
					UmengCustomEvent.guess(App.getApp().getApplicationContext(), questionIndex);
				}
				
				SharedPreferences.Editor ed = pref.edit();
				ed.putInt(GUESS_QUESTION_INDEX, questionIndex);
				ed.putInt(GUESS_QUESTION_HINT_NUM, 0);
				ed.putString(GUESS_QUESTION_HINT_ORDER, "null");
				ed.commit();
				
				// Runs after the commit so the stored index already points at the next question.
				nextQuestion();
			}
		});
	}
	
	private void showFinishDialog() {

		final GuessDialogRight dialog = new GuessDialogRight(this, R.style.Theme_dialog);
		
		dialog.setLinearLayout(R.layout.dialog_guess_finish);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		dialog.findViewById(R.id.dialog_guess_btn_finish).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.cancel();
			}
		});
		
		// Button, back key and tap outside all cancel; each path returns the combo and token count
		// with RESULT_OK and closes the screen.
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent intent = new Intent();
				intent.putExtra("question_num", questionCombo);
				intent.putExtra("token_num", tokenNum);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void showNotEnoughDialog() {
		final GuessDialogRight dialog = new GuessDialogRight(this, R.style.Theme_dialog);
		
		dialog.setLinearLayout(R.layout.dialog_guess_not_enough);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		// dismiss() does not trigger a cancel listener, so only the share dialog follows.
		dialog.findViewById(R.id.dialog_guess_btn_help).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
				showShareDialog();
			}
		});
	}

	private void showShareDialog() {
		try {
			// The title bar's height is passed to the snapshot; any exception shows a failure
			// toast instead of the share dialog.
			int top = this.findViewById(R.id.guess_title).getHeight();
			ShareUtil.snapshotWaterMask(this, this.findViewById(R.id.layout_parent), 0, 100, top);
			GuessShareDialog gsd = new GuessShareDialog(this, R.style.Theme_dialog);

			gsd.setCanceledOnTouchOutside(true);
			gsd.show();
		} catch (Exception e) {
			Toast.makeText(this, R.string.guess_share_shot_fail, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	private void showHintDialog() {

		final GuessDialogRight dialog = new GuessDialogRight(this, R.style.Theme_dialog);
		
		dialog.setLinearLayout(R.layout.dialog_guess_hint);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		dialog.findViewById(R.id.dialog_guess_btn_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A hint costs 50 tokens: 55 becomes 5 and hintNum goes up by one, revealing slot
				// hintIndexs[hintNum-1].
				if(tokenNum >= 50) {
					tokenNum -= 50;
					gs.addToken(-50);
					saveState();
					
					++hintNum;
					((TextView)findViewById(R.id.token_num)).setText("" + tokenNum);
					
					SharedPreferences.Editor ed = pref.edit();
					ed.putInt(GUESS_QUESTION_HINT_NUM, hintNum);
					ed.commit();
					
					// Rebuilds the slots and grid from scratch, so characters the player placed
					// are cleared; the revealed slots come from the hint lists kept from
					// initQuestion.
					guessIndex = 0;
					
					if(selectItems != null) {
						selectItems.clear();
					}
					if(guessItems != null) {
						guessItems.clear();
					}
					if(llGuessItems != null) {
						llGuessItems.removeAllViews();
					}
					
					loadGuessImage(questionInfo.image);
					loadSelectItems(questionInfo.option);
					loadGuessItems(questionInfo.answer.length());
					gridSelectItems.setAdapter(new SelectItemsAdapter());
					gridSelectItems.setOnItemClickListener(GuessActivity.this);
					
					for(int i = 0; i < hintNum; ++i) {
						GuessItem guessItem = guessItems.get(hintIndexs.get(i));
						if(guessItem != null) {
							guessItem.view.setText(selectItems.get(hintSelectIndexs.get(i)));
							guessItem.view.setBackgroundResource(R.drawable.shape_guess_item_static);
							guessItem.content = selectItems.get(hintSelectIndexs.get(i));
							guessItem.selectIndex = hintSelectIndexs.get(i);
						}
					}
					
					for(int i = 0; i < guessItems.size(); ++i) {
						if(guessItems.get(i).selectIndex == -1) {
							guessIndex = i;
							break;
						}
					}
					
					// When hints cover every slot the answer is complete, so the correct-answer
					// flow starts directly.
					if(hintNum == hintIndexs.size()) {
						showRightDialog();
					}
				} else {
					showNotEnoughDialog();
				}
			}
		});
	}
	
	private void showDownloadDialog() {

		final GuessDialogRight dialog = new GuessDialogRight(this, R.style.Theme_dialog);
		
		dialog.setLinearLayout(R.layout.dialog_guess_download);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog.findViewById(R.id.dialog_guess_btn_download).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network an alert offers the system settings and this dialog stays open.
				if (checkNetworkState() == 0) {
					App.createAlertDialog(GuessActivity.this, getString(R.string.network_setting), getString(R.string.check_update_network_error), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							startActivity(intent);
						}
					}).show();
				} else {
					dialog.dismiss();
					// Starting a download on Wi-Fi turns prefetching back on.
					if(checkNetworkState() == 2) {
						isAutoDownload = true;
						SharedPreferences.Editor ed = pref.edit();
						ed.putBoolean(GUESS_WIFI_AUTO_DOWNLOAD, isAutoDownload);
						ed.commit();
					}
					
					isDownload = true;
					// Fetches up to the next multiple of ten: index 60 gives a count of
					// (6+1)*10-60 = 10 (questions 60 to 69), index 63 gives 7 (63 to 69).
					downloadQuestion(questionIndex, (questionIndex / 10 + 1) * 10 - questionIndex);
					showWaitingDialog();
				}
			}
		});
		
		dialog.findViewById(R.id.dialog_guess_btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// Cancel button and back key both end the screen with the current results.
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent intent = new Intent();
				intent.putExtra("question_num", questionCombo);
				intent.putExtra("token_num", tokenNum);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void showWaitingDialog() {

		wd = WaitingDialog.createDialog(this, R.style.Theme_dialog);
		wd.setMessage(getString(R.string.guess_downloading));
		// Not cancellable, so back does not close it; the key listener shows the exit confirmation
		// instead.
		wd.setCancelable(false);
		
		wd.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					showExitConfirmDialog();
				}
				return false;
			}
		});
		wd.show();
	}
	
	private void showExitConfirmDialog() {
		final GuessDialogRight dialog = new GuessDialogRight(this, R.style.Theme_dialog);
		dialog.setLinearLayout(R.layout.dialog_guess_exit);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		dialog.findViewById(R.id.dialog_guess_btn_exit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Also closes the waiting dialog; finish then cancels any running batch.
				if(wd != null) {
					wd.dismiss();
					wd = null;
				}
				Intent intent = new Intent();
				intent.putExtra("question_num", questionCombo);
				intent.putExtra("token_num", tokenNum);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		dialog.findViewById(R.id.dialog_guess_btn_continue).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	private boolean checkSDCard() {
		// Only the mounted state counts; read-only media fail this test.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private long checkSDCardFreeSpace() {
		long freeKb = 0;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// Free space in KB: 1000 available blocks of 4096 bytes give 4000. It returns 0 when
			// storage is not mounted; callers compare against 100.
			freeKb = availCount * blockSize / 1024;
		}
		return freeKb;
	}
	
	/**
	 * Returns 0 for no network, 1 for mobile and 2 for Wi-Fi; any other connection type also
	 * returns 0.
	 */
	private int checkNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if(info != null) {
			if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return 1;
			}
			if(info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 2;
			}
		}
		
		return 0;
	}
	
	public static void firstInitGame() {
		SharedPreferences pref = App.getContext().getSharedPreferences(GUESS_PREF, Context.MODE_PRIVATE);
		
		final String seed = pref.getString(GUESS_QUESTION_SEED, "0");
		boolean isFirstEnter = pref.getBoolean(GUESS_FIRST_ENTER, true);
		
		// Stores a millisecond seed only on the first entry and only when no seed exists,
		// switching loadSaveInfo to seed-based ordering.
		if(isFirstEnter && seed.equals("0")) {
			SharedPreferences.Editor ed = pref.edit();
			ed.putBoolean(GUESS_FIRST_ENTER, false);
			ed.putString(GUESS_QUESTION_SEED, "" + System.currentTimeMillis());
			ed.commit();
		}
	}
	
	public static void getQuestionServerTotal() {
		// Reads the first KeJianNum element's text and adds one: "79" gives 80. Parse or network
		// failures return 0, which never exceeds the stored total, so nothing changes.
		new AsyncTask<String, Integer, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				int gameNum = 0;
				
				try {
					URL url = new URL(params[0]);
					
					final String TAG_NAME_GAME_NUM = "KeJianNum";
					
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// 禁止外部实体；解析器不支持时忽略
					try {
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					DocumentBuilder db = dbf.newDocumentBuilder();
					URLConnection http = App.openConnection(url);
					// Only a connect timeout is set here, no read timeout.
					http.setConnectTimeout(TIMEOUT);
					InputStream input = http.getInputStream();
					Document dom = db.parse(input);
					NodeList tasks = dom.getElementsByTagName(TAG_NAME_GAME_NUM);
				    if( tasks != null && tasks.getLength() > 0) {
				    	Node gameNode = tasks.item(0);
				        if (gameNode.getNodeName().equals(TAG_NAME_GAME_NUM)) {
				            Log.i(TAG, "[getQuestionServerTotal] doInBackground: " + gameNode.getFirstChild().getNodeValue());
				            gameNum = Integer.valueOf(gameNode.getFirstChild().getNodeValue());
				            ++gameNum;
				        }
				    }
				} catch(NumberFormatException e) {
					e.printStackTrace();
					return 0;
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					return 0;
				} catch (SAXException e) {
					e.printStackTrace();
					return 0;
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}
				
				return gameNum;
			}

			@Override
			protected void onPostExecute(Integer result) {
				SharedPreferences pref = App.getContext().getSharedPreferences(GUESS_PREF, Context.MODE_PRIVATE);
				int questionServerTotal = pref.getInt(GUESS_QUESTION_SERVER_TOTAL, DEFAULT_QUESTION_CNT);
				Log.i(TAG, "[getQuestionServerTotal] questionServerTotal: " + questionServerTotal);
				
				// The stored server total only grows.
				if(result > questionServerTotal) {
					Log.i(TAG, "[getQuestionServerTotal] questionServerTotal: " + result);
					
					String seed = pref.getString(GUESS_QUESTION_SEED, "0");
					
					// With a seed only the total is stored, because loadSaveInfo regenerates the
					// order from the seed. Without one, the new ids are shuffled and appended:
					// stored 60 and result 70 append ids 60 to 69 in random order.
					if(!seed.equals("0")) {
						SharedPreferences.Editor ed = pref.edit();
						ed.putInt(GUESS_QUESTION_SERVER_TOTAL, result);
						ed.commit();
					} else {
						List<Integer> addList = new ArrayList<Integer>();
						
						for(int i = questionServerTotal; i < result; ++i) {
							addList.add(i);
						}
						Collections.shuffle(addList);
						
						String addString = "";
						for(int i = 0; i < addList.size(); ++i) {
							addString += String.valueOf(addList.get(i)) + '-';
						}
						Log.i(TAG, "[getQuestionServerTotal] Add Order: " + addString);
						
						String order = pref.getString(GUESS_QUESTION_ORDER, "");
						order += addString;
						Log.i(TAG, "[getQuestionServerTotal] New Order: " + order);
						
						SharedPreferences.Editor ed = pref.edit();
						ed.putInt(GUESS_QUESTION_SERVER_TOTAL, result);
						ed.putString(GUESS_QUESTION_ORDER, order);
						ed.commit();
					}
				}
			}
		}.execute(GUESS_NUM);
	}
	
	public static boolean canEnterGame() {
		boolean result = false;
		
		SharedPreferences pref = App.getContext().getSharedPreferences(GUESS_PREF, Context.MODE_PRIVATE);
		int questionServerTotal = pref.getInt(GUESS_QUESTION_SERVER_TOTAL, DEFAULT_QUESTION_CNT);
		int questionTotal = pref.getInt(GUESS_QUESTION_TOTAL, DEFAULT_QUESTION_CNT);
		int questionIndex = pref.getInt(GUESS_QUESTION_INDEX, 0);
		
		// True when unplayed local questions remain or the server holds at least ten more: index
		// 60, local 60, server 65 gives false.
		if(questionIndex < questionTotal || questionTotal + 10 <= questionServerTotal) {
			result = true;
		}
		
		return result;
	}
	
	public static boolean canShowNextTime() {
		SharedPreferences pref = App.getContext().getSharedPreferences(GUESS_PREF, Context.MODE_PRIVATE);
		int questionServerTotal = pref.getInt(GUESS_QUESTION_SERVER_TOTAL, DEFAULT_QUESTION_CNT);
		int questionIndex = pref.getInt(GUESS_QUESTION_INDEX, 0);
		
		// Compares against the server total rounded down to tens: a server total of 65 gives 60,
		// so index 59 is true and 60 is false.
		return questionIndex < (questionServerTotal / 10) * 10;
	}
	
	/**
	 * Any value other than "0" makes loadSaveInfo derive the order from this seed.
	 */
	public static void setGuessSeed(String seed) {
		SharedPreferences pref = App.getContext().getSharedPreferences(GUESS_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(GUESS_QUESTION_SEED, seed);
		ed.commit();
	}
	
	public static String getGuessSeed() {
		SharedPreferences pref = App.getContext().getSharedPreferences(GUESS_PREF, Context.MODE_PRIVATE);
		return pref.getString(GUESS_QUESTION_SEED, "0");
	}
	
	public static void setGuessIndex(int index) {
		SharedPreferences pref = App.getContext().getSharedPreferences(GUESS_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(GUESS_QUESTION_INDEX, index);
		ed.commit();
	}
	
	public static int getGuessIndex() {
		SharedPreferences pref = App.getContext().getSharedPreferences(GUESS_PREF, Context.MODE_PRIVATE);
		return pref.getInt(GUESS_QUESTION_INDEX, 0);
	}
	
	/**
	 * Clears order, totals and hint state, so both totals fall back to 60; the index, seed, open
	 * date and first-entry flag stay.
	 */
	public static void clearGuessHint() {
		SharedPreferences pref = App.getContext().getSharedPreferences(GUESS_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.remove(GUESS_QUESTION_ORDER);
		ed.remove(GUESS_QUESTION_TOTAL);
		ed.remove(GUESS_QUESTION_HINT_NUM);
		ed.remove(GUESS_QUESTION_HINT_ORDER);
		ed.remove(GUESS_QUESTION_SERVER_TOTAL);
		ed.commit();
	}
	
	/**
	 * Grid adapter over selectItems; a grid position equals the option index because the count
	 * never exceeds the list size.
	 */
	public class SelectItemsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// At most 24 cells show; options past the 24th never appear.
			return Math.min(24, selectItems.size());
		}

		@Override
		public Object getItem(int pos) {
			return selectItems.get(pos % selectItems.size());
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			// A new view on every call, ignoring the recycled one; its tag is the option index
			// that OnLinearLayoutClick searches for with findViewWithTag.
			TextView tv = new TextView(GuessActivity.this);
			tv.setTag(pos % selectItems.size());
			tv.setGravity(Gravity.CENTER);
			tv.setText(selectItems.get(pos % selectItems.size()));
			
			tv.setBackgroundResource(R.drawable.selector_guess_keyboard);
			tv.setTextColor(getResources().getColor(R.color.main_dark_green));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			
			tv.setPadding(0, 4, 0, 4);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			
			// Options used by the first hintNum hints are drawn invisible.
			for(int i = 0; i < hintNum; ++i) {
				if(hintSelectIndexs.get(i) == (pos % selectItems.size())) {
					tv.setVisibility(View.INVISIBLE);
					break;
				}
			}
			
			return tv;
		}
		
	}
	
	/**
	 * Handles taps on answer slots, clearing a player-filled slot and giving its option back to
	 * the grid.
	 */
	public class OnLinearLayoutClick implements OnClickListener {
		
		@Override
		public void onClick(View view) {
			int tag = (Integer) view.getTag();
			
			// Revealed slots cannot be cleared.
			for(int i = 0; i < hintNum; ++i) {
				if(hintIndexs.get(i) == tag) {
					return;
				}
			}
			
			GuessItem guessItem = guessItems.get(tag);
			// Tapping an empty slot does nothing.
			if(guessItem != null && guessItem.selectIndex != -1) {
				guessItem.view.setText("");
				guessItem.view.startAnimation(animSet.get(2));
				gridSelectItems.findViewWithTag(guessItem.selectIndex).setVisibility(View.VISIBLE);
				guessItem.selectIndex = -1;
				
				// Clearing a slot before the cursor moves the cursor back so the next option fills
				// it; after a wrong answer the cursor equals the slot count, so this also stops
				// the red flashing and restores the colors.
				if(tag < guessIndex) {
					guessIndex = tag;
					llGuessItems.clearAnimation();
					
					for(int i = 0; i < guessItems.size(); ++i) {
						if(hintIndexs != null && hintIndexs.subList(0, hintNum).contains(i)) {
							guessItems.get(i).view.setTextColor(getResources().getColor(R.color.main_dark_green));
						} else {
							guessItems.get(i).view.setTextColor(getResources().getColor(R.color.font_white));
						}
					}
				}
			}
		}
	};
	
	/**
	 * Share sheet for the snapshot taken in showShareDialog; every option closes it except the
	 * weibo option without network.
	 */
	public class GuessShareDialog extends BaseDialog {
		private WXUtil wxUtil;
		
		public GuessShareDialog(Context context, int theme) {
			super(context, theme);
			// The layout is set in the constructor; listeners and the helper are wired in preView.
			setLinearLayout(R.layout.dialog_guess_share);
		}

		@Override
		public void preView() {
			layout.setOnClickListener(this);
			findViewById(R.id.dialog_guess_share_friends).setOnClickListener(this);
			findViewById(R.id.dialog_guess_share_wechat).setOnClickListener(this);
			findViewById(R.id.dialog_guess_share_weibo).setOnClickListener(this);
			
			// Created in preView, before any click can reach onClick.
			wxUtil = new WXUtil(getContext());
		}

		@Override
		public void exec() {
		}

		@Override
		public boolean isListen() {
			return true;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_guess_share_friends:
				if (App.hasNetwork()) {
					wxUtil.share2WX(true);
					UmengCustomEvent.onShareGuess(getContext(), "002");
				} else {
					showToast(R.string.share_no_network);
				}
				dismiss();
				break;

			case R.id.dialog_guess_share_wechat:
				if (App.hasNetwork()) {
					wxUtil.share2WX(false);
					UmengCustomEvent.onShareGuess(getContext(), "001");
				} else {
					showToast(R.string.share_no_network);
				}
				dismiss();
				break;
			case R.id.dialog_guess_share_weibo:
				// Without network it returns before dismiss and before super.onClick, so the
				// dialog stays open.
				if(!App.hasNetwork()) {
					showToast(R.string.share_no_network);
					return;
				}

				Oauth2AccessToken oauthToken = SinaPref.readAccessToken(GuessActivity.this);
				// A valid stored token opens the editing screen directly; otherwise authorization
				// starts, and its success reaches onAuthSuccess.
				if (oauthToken != null && oauthToken.isSessionValid()) {
					Intent intent = new Intent(getContext(), SinaEditActivity.class);
					getContext().startActivity(intent);
				} else {
					sinaWbUtil.authorize(GuessActivity.this);
				}
				
				dismiss();
				break;
			}
			
			super.onClick(v);
		}
	}

	/**
	 * Stops a running batch download so its callback does not touch the closed screen.
	 * A cancelled batch never reaches onPostExecute, so its flag is cleared here.
	 */
	@Override
	public void finish() {
		super.finish();
		// Set right after super.finish, where the exit animation pair applies.
		this.overridePendingTransition(R.anim.ani_null, R.anim.ani_activites_exit);
		if(questionTask != null) {
			questionTask.cancel(true);
			isDownload = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	private void showToast(int stringId) {
		// Uses the application context, so the toast does not depend on a dialog that may already
		// be dismissed.
		Toast.makeText(App.getContext(), stringId, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onAuthSuccess(int type) {
		switch(type){
		case TYPE_SINA:
			Intent intent = new Intent(this, SinaEditActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	// 问题
	class QuestionInfo {
		int id;
		/**
		 * Text shown in question_group.
		 */
		String hint;
		/**
		 * Each character becomes one grid option.
		 */
		String option;
		/**
		 * Its length sets the number of slots and the size of the hint lists.
		 */
		String answer;
		/**
		 * Asset name for bundled questions, otherwise a file name under SD_PATH.
		 */
		String image;
	}

	// 问题汉字
	class GuessItem {
		TextView view;
		/**
		 * Character placed in the slot, empty when cleared from a fresh build; onItemClick
		 * concatenates these to check the answer.
		 */
		String content;
		/**
		 * Grid position of the option in the slot, or -1 when empty.
		 */
		int selectIndex;
	}
	
	class HintItem {
		int hintIndex;
		int hintSelectIndex;
	}
}
