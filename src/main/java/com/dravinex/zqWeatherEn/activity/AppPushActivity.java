/*
 * Shows a recommended-apps screen: a banner carousel placed as a list header, above a list of
 * apps, both filled from one JSON config. onCreate first parses the copy cached in the "ad"
 * SharedPreferences so the screen has content at once. downloadAppAdInfo then fetches a fresh copy
 * in the background, caches it and re-parses it into the same two SparseArrays the adapters read.
 * Tapping an item launches the installed package, opens a link, or enqueues an APK with
 * DownloadManager and saves the download id under the item's id; queryDownloadProgress later uses
 * that id to drive the in-progress state. Visits and clicks are sent as fire-and-forget GET
 * requests that carry a per-install uuid.
 */
package com.dravinex.zqWeatherEn.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.tools.UUIDUtil;
import com.dravinex.zqUtil.view.banner.BannerView;
import com.dravinex.zqUtil.view.banner.InfinitePagerAdapter;
import com.dravinex.zqWeatherEn.AdManager;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *应用推荐
 */
public class AppPushActivity extends BaseActivity {
    private static final String TAG = "AppPushActivity";

    /**
     * Config endpoint whose JSON response is expected to hold the "bannerlist" and "applist"
     * arrays that parse reads.
     */
    private static final String URL = "https://ads.example/yingyong/adapp.aspx";
    /**
     * Base for the tracking requests built by reportVisit, reportApp and reportBanner, which
     * append action, uname and item parameters.
     */
    private static final String REPORT_URL = "http://ads.example/yingyong/adreport.aspx";

    private BannerView bannerView;
    private InfinitePagerAdapter bannerAdapter;
    /**
     * Keyed by position 0..n-1 as parse fills them, so the adapters use their position directly as
     * the key. Both lists are cleared and refilled in place, so the adapters always read the same
     * objects.
     */
    private SparseArray<BannerModel> bannerList = new SparseArray<BannerModel>();
    private SparseArray<AppModel> appList = new SparseArray<AppModel>();
    private AppAdapter appAdapter;
    private ListView appListView;

    /**
     * The "ad" preferences file holds both the cached config under "ad_apps_info" and, for each
     * started download, its DownloadManager id under the item's id.
     */
    private SharedPreferences pref;

    /**
     * Must be set before reportVisit and every later report call, since each tracking URL sends it
     * as uname.
     */
    private String uuid;

    /**
     * Order matters here: uuid must exist before reportVisit, and the cached config is parsed
     * before the adapters are built, so the first layout already shows the last known banners and
     * apps. downloadAppAdInfo runs last and replaces that data when the network answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_push);

        uuid = UUIDUtil.getUUID();
        reportVisit();

        // 读取配置
        pref = App.getContext().getSharedPreferences("ad", Context.MODE_PRIVATE);
        parse(pref.getString("ad_apps_info", null));

        // 初始化广告条
        View head = LayoutInflater.from(this).inflate(R.layout.activity_app_push_head, null);
        bannerView = (BannerView) head.findViewById(R.id.banner);
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The banner keeps a fixed 260:720 height-to-width ratio on every screen; e.g. a 1080 px
        // wide screen gives 1080 * 260 / 720 = 390 px high.
        int height = dm.widthPixels * 260 / 720;
        ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        bannerView.setLayoutParams(lp);
        // 初始化轮播数据
        if (bannerList.size() > 0) {
            // The banner adapter is wrapped in InfinitePagerAdapter, and the wrapper is what the
            // BannerView receives.
            bannerAdapter = new InfinitePagerAdapter(new BannerAdapter());
            bannerView.setAdapter(bannerAdapter);
        } else {
            // With no cached banners the carousel is hidden; onPostExecute creates the adapter
            // later if the fresh config has banners.
            bannerView.setVisibility(View.GONE);
        }

        // 初始化应用列表
        appListView = (ListView) findViewById(R.id.app_listview);
        // The header is added before setAdapter, which older ListView versions require.
        appListView.addHeaderView(head);
        appAdapter = new AppAdapter();
        appListView.setAdapter(appAdapter);

        downloadAppAdInfo();
    }

    /**
     * Rebinds the rows each time the screen returns, so getView re-checks install state and
     * download progress; e.g. an app installed in the meantime now shows its open button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bannerList.size() > 0 && appAdapter != null) {
            bannerAdapter.notifyDataSetChanged();
        }
        appAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns a percentage 0..100 for the given DownloadManager id, or -1 when the query finds no
     * row, which callers treat as "not downloading". Example: 512 of 2048 bytes gives 512 * 100 /
     * 2048 = 25. The product is computed as a long so that byte counts times 100 cannot overflow
     * int before the division. An unknown total yields 0, which callers count as still in
     * progress.
     */
    @SuppressLint("NewApi")
    public int queryDownloadProgress(long downloadId) {
        int progress = -1;
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = manager.query(query);
        if (c != null) {
            if (c.moveToFirst()) {
                int totalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int curSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // 总大小未知时（Robolectric下为0，设备上为-1）不能做除数
                progress = totalSize > 0 ? (int) (curSize * 100L / totalSize) : 0;
            }
            c.close();
        }
        return progress;
    }

    /**
     * Fetches the config off the main thread. On any failure doInBackground returns null and
     * onPostExecute does nothing, so the cached data stays on screen.
     */
    private void downloadAppAdInfo() {

        new AsyncTask<String, Integer, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... params) {
                JSONObject json = null;
                InputStream in = null;
                try {
                    URL url = new URL(params[0]);
                    URLConnection con = App.openConnection(url);
                    in = con.getInputStream();
                    // 字节读完再解码，多字节字符不会被4096字节的读取边界切开
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int l; (l = in.read(b)) != -1;) {
                        out.write(b, 0, l);
                    }
                    String result = out.toString("UTF-8");
                    // The whole response is logged at info level.
                    Log.i(TAG, "AppAD: " + result);
                    if (result != null) {
                        json = new JSONObject(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether reading succeeded or threw, so the connection's stream is
                    // always released.
                    close(in);
                }
                return json;
            }

            // Runs on the main thread, so it can change the lists and views without racing the
            // adapters that read them.
            protected void onPostExecute(JSONObject result) {
                if (result != null) {
                    // 保存配置
                    SharedPreferences pref = App.getContext().getSharedPreferences("ad", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    // Caches the raw response so the next onCreate can show it before the network
                    // answers.
                    edit.putString("ad_apps_info", result.toString());
                    edit.commit();

                    parse(result.toString());

                    // 更新UI
                    if (bannerList.size() == 0) {
                        bannerView.setVisibility(View.GONE);
                    } else {
                        bannerView.setVisibility(View.VISIBLE);
                        // The adapter is still null when the cached config had no banners, because
                        // onCreate then hid the view without creating one.
                        if (bannerAdapter == null) {
                            bannerAdapter = new InfinitePagerAdapter(new BannerAdapter());
                            bannerView.setAdapter(bannerAdapter);
                        } else {
                            bannerAdapter.notifyDataSetChanged();
                        }
                    }

                    // The app list is refreshed even when it came back empty, so stale rows
                    // disappear.
                    appAdapter.notifyDataSetChanged();
                }
            };

        }.execute(URL);
    }

    /**
     * Null input leaves both lists unchanged. Each list is cleared just before its array is read,
     * so a missing array empties that list. A JSONException partway stops parsing and keeps the
     * entries read so far; e.g. an error in the third app leaves two apps, and the banners are
     * already filled.
     */
    private void parse(String jsonStr) {
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);

                /* BannerAd */
                bannerList.clear();
                JSONArray jsonArrayBanners = json.optJSONArray("bannerlist");
                if (jsonArrayBanners != null) {
                    for (int i = 0; i < jsonArrayBanners.length(); i++) {
                        BannerModel banner = new BannerModel(jsonArrayBanners.getJSONObject(i));
                        bannerList.put(i, banner);
                    }
                }
                /* App */
                appList.clear();
                JSONArray jsonArrayApps = json.optJSONArray("applist");
                if (jsonArrayApps != null) {
                    for (int i = 0; i < jsonArrayApps.length(); i++) {
                        AppModel app = new AppModel(jsonArrayApps.getJSONObject(i));
                        appList.put(i, app);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /* 判断应用是否已存在 */
    public PackageInfo getPackage(String packageName) {
        // Returns null when the package is not installed; the callers use null as their
        // not-installed test.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            return packageInfo;
        }
        return packageInfo;
    }

    public class AppModel {
        public String id;
        public String icon;
        public String name;
        public String describe;
        public String packageName;
        public String downloadUrl;
        /**
         * -1 means no download in progress. getView refreshes this value from DownloadManager on
         * every bind, and the download listener reads it to ignore repeat taps.
         */
        public int progress = -1;

        /**
         * optString returns "" for missing keys, so every field is a non-null string.
         */
        public AppModel(JSONObject jsonObject) {
            this.id = jsonObject.optString("id");
            this.icon = jsonObject.optString("icon");
            this.name = jsonObject.optString("name");
            this.describe = jsonObject.optString("describe");
            this.packageName = jsonObject.optString("package");
            this.downloadUrl = jsonObject.optString("download_url");
        }
    }

    public class BannerModel {
        public String id;
        public String image;
        public String title;
        public String url;
        public String packageName;
        public String name;
        public String downloadUrl;

        /**
         * An empty url marks the banner as an app to launch or download; a non-empty one is opened
         * as a link.
         */
        public BannerModel(JSONObject jsonObject) {
            this.id = jsonObject.optString("id");
            this.image = jsonObject.optString("image");
            this.title = jsonObject.optString("title");
            this.url = jsonObject.optString("url");
            this.name = jsonObject.optString("name");
            this.packageName = jsonObject.optString("package");
            this.downloadUrl = jsonObject.optString("download_url");
        }
    }

    /**
     * Rows read appList by position; getCount follows its size, so a notifyDataSetChanged after
     * parse is enough to show new data.
     */
    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each bind checks install state and, when the app is absent, re-queries the download
         * progress. Exactly one of download, downloading and open is visible: open when installed,
         * downloading when progress is in [0,100), and download otherwise (-1 or 100).
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_app_push_item,
                        null);
                vh.icon = (ImageView) convertView.findViewById(R.id.icon);
                vh.name = (TextView) convertView.findViewById(R.id.name);
                vh.describe = (TextView) convertView.findViewById(R.id.describe);
                vh.download = (TextView) convertView.findViewById(R.id.download);
                vh.downloading = (TextView) convertView.findViewById(R.id.downloading);
                vh.open = (TextView) convertView.findViewById(R.id.open);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            ImageLoader.getInstance().displayImage(appList.get(position).icon, vh.icon);
            vh.name.setText(appList.get(position).name);
            vh.describe.setText(appList.get(position).describe);
            // Position and package name are stored as tags and read back in the click listeners,
            // so a recycled view always acts on the row it currently shows.
            vh.download.setTag(position);
            vh.open.setTag(appList.get(position).packageName);

            PackageInfo packageInfo = getPackage(appList.get(position).packageName);
            if (packageInfo == null) {
                // 不存在
                appList.get(position).progress = queryDownloadProgress(pref.getLong(appList.get(position).id, 0));
                if (appList.get(position).progress >= 0 && appList.get(position).progress < 100) {
                    vh.download.setVisibility(View.GONE);
                    vh.downloading.setVisibility(View.VISIBLE);
                } else {
                    vh.download.setVisibility(View.VISIBLE);
                    vh.downloading.setVisibility(View.GONE);
                }
                vh.open.setVisibility(View.GONE);
            } else {
                vh.download.setVisibility(View.GONE);
                vh.downloading.setVisibility(View.GONE);
                vh.open.setVisibility(View.VISIBLE);
            }

            // open
            vh.open.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PackageManager packageManager = getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage((String) v.getTag());
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });

            // download
            vh.download.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // The tag written in getView supplies the position, which shadows the outer
                    // parameter.
                    final int position = (Integer) v.getTag();

                    // 防止多次点击
                    if (appList.get(position).progress >= 0 && appList.get(position).progress < 100) {
                        return;
                    }

                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    String url = appList.get(position).downloadUrl;
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (!folder.exists() || !folder.isDirectory()) {
                        folder.mkdirs();
                    }
                    // Rejects names whose canonical path leaves the Downloads folder, e.g. a name
                    // containing "../". The tap is then ignored without feedback.
                    if (!isInsideFolder(folder, appList.get(position).name + ".apk")) {
                        return;
                    }
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appList.get(position).name + ".apk");
                    request.setTitle(appList.get(position).name);
                    request.setDescription("正在下载");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    }
                    request.setMimeType("application/vnd.android.package-archive");
                    // enqueue returns the id that queryDownloadProgress later looks up.
                    long downloadId = downloadManager.enqueue(request);
                    // 保存下载id
                    SharedPreferences.Editor editor = pref.edit();
                    // The id is stored under the app's id, so getView finds this download on later
                    // binds and after a restart.
                    editor.putLong(appList.get(position).id, downloadId);
                    editor.commit();

                    // Rebinding makes getView see the new download and swap the row to the
                    // downloading label.
                    appAdapter.notifyDataSetChanged();

                    // 记录点击
                    reportApp(appList.get(position).id);

                    // 标记已下载
                    AdManager.AdModel adModel = AdManager.getSelf().getAdBySite("F");
                    // Only the ad AdManager returns for site "F" is marked, and only if one
                    // exists.
                    if (adModel != null) {
                        adModel.setHasDownload(true);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            TextView describe;
            TextView download;
            TextView downloading;
            TextView open;
        }
    }

    /**
     * Supplies the banner pages; it is wrapped in InfinitePagerAdapter in both onCreate and
     * onPostExecute.
     */
    class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Adds the page to the container and returns the page itself as the key; isViewFromObject
         * compares that key by identity, and destroyItem removes it.
         */
        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bannerview_item, view,
                    false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.bi_imageView);

            ImageLoader.getInstance().displayImage(bannerList.get(position).image, imageView);
            // The position tag is read back in onClick to select the banner.
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    final int position = (Integer) v.getTag();
                    // The url is never null because BannerModel uses optString, so equals("") is
                    // the only branch test needed.
                    if (!bannerList.get(position).url.equals("")) {
                        // 链接
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerList.get(position).url));
                        startActivity(intent);

                        // 记录点击
                        reportBanner(bannerList.get(position).id, bannerList.get(position).url);
                    } else {
                        // 应用
                        PackageInfo packageInfo = getPackage(bannerList.get(position).packageName);
                        if (packageInfo != null) {
                            PackageManager packageManager = getPackageManager();
                            Intent intent = packageManager.getLaunchIntentForPackage(bannerList.get(position).packageName);
                            if (intent != null) {
                                startActivity(intent);
                            }
                        } else {
                            // 不存在
                            if (packageInfo == null) {
                                // Unlike list rows, a banner tapped during its download shows a
                                // toast instead of silently returning.
                                int progress = queryDownloadProgress(pref.getLong(bannerList.get(position).id, 0));
                                if (progress >= 0 && progress < 100) {
                                    Toast.makeText(App.getContext(), bannerList.get(position).name + " 正在下载", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            String url = bannerList.get(position).downloadUrl;
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            if (!folder.exists() || !folder.isDirectory()) {
                                folder.mkdirs();
                            }
                            // Same containment check as the list rows; the name is used as the APK
                            // file name.
                            if (!isInsideFolder(folder, bannerList.get(position).name + ".apk")) {
                                return;
                            }
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, bannerList.get(position).name + ".apk");
                            request.setTitle(bannerList.get(position).name);
                            request.setDescription("正在下载");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            }
                            request.setMimeType("application/vnd.android.package-archive");
                            long downloadId = downloadManager.enqueue(request);
                            // 保存下载id
                            SharedPreferences.Editor editor = pref.edit();
                            // Banner download ids share the preferences file with app ids, keyed
                            // by the banner's id.
                            editor.putLong(bannerList.get(position).id, downloadId);
                            editor.commit();

                            // 记录点击
                            reportBanner(bannerList.get(position).id, bannerList.get(position).downloadUrl);

                            // 标记已下载
                            AdManager.AdModel adModel = AdManager.getSelf().getAdBySite("F");
                            if (adModel != null) {
                                adModel.setHasDownload(true);
                            }
                        }
                    }
                }
            });

            view.addView(imageLayout);
            return imageLayout;

        }
    }

    /**
     * Canonical paths resolve ".." segments before the comparison. Appending the separator to the
     * base keeps a sibling such as "Download2" from matching "Download". An IOException counts as
     * outside.
     */
    private boolean isInsideFolder(File folder, String fileName) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return new File(folder, fileName).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Accepts null, for when opening the connection failed before a stream existed; close failures
     * are only printed.
     */
    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportVisit() {
        String url = REPORT_URL + "?action=visits&uname=" + uuid;
        report(url);
    }

    private void reportApp(String appId) {
        String url = REPORT_URL + "?action=app&uname=" + uuid + "&appid=" + appId;
        report(url);
    }

    private void reportBanner(String id, String link) {
        // Only the link is URL-encoded, because it carries its own ":", "/" and "?" characters.
        String url = REPORT_URL + "?action=banner&uname=" + uuid + "&site=" + id + "&url=" + Uri.encode(link);
        report(url);
    }

    /**
     * Sends the GET on a background task. IO errors are logged with the URL and otherwise ignored,
     * so reporting never changes the screen.
     */
    private void report(String url) {

        new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                Boolean b = false;
                InputStream in = null;
                try {
                    URLConnection con = App.openConnection(new URL(params[0]));
                    in = con.getInputStream();
                    StringBuffer out = new StringBuffer();
                    byte[] b1 = new byte[4096];
                    for (int l; (l = in.read(b1)) != -1;) {
                        out.append(new String(b1, 0, l));
                    }
                    // The result is true only when the response body is exactly "ok".
                    if (out.toString().equals("ok")) {
                        b = true;
                    }
                } catch (IOException e) {
                    Log.w(TAG, "AD Record Error: " + params[0]);
                } finally {
                    close(in);
                }
                return b;
            }

        }.execute(url);
    }
}
