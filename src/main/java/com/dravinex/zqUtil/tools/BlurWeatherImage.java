/*
 * Renders each weather scene into a full-screen bitmap, blurs it and saves it as a PNG in the
 * app's private storage. Scenes whose file already exists are skipped. The arrays fileName, resXml
 * and color run in parallel: index i pairs a scene's output file, its layout XML and its
 * background colour. One bitmap and canvas are reused for every scene, and each scene repaints the
 * whole canvas first. blurImage runs the work on an AsyncTask, and when it ends the listener's
 * drawEnd is called on the main thread, so setOnDrawListener must be called before blurImage.
 */
package com.dravinex.zqUtil.tools;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dravinex.zqWeatherEn.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BlurWeatherImage {
    private static final String TAG = "BlurWeatherImage";
    private Bitmap bitmap = null;
    private int width, height;
    private Canvas canvas;
    private Paint paint;
    private Context context;
    private FileOutputStream out = null;
    private float wRate, hRate;
    public static final String[] fileName = {"ani_sunny_day.png","ani_sunny_night.png","ani_cloudy_day.png","ani_cloudy_night.png",
            "ani_rainy_small.png","ani_rainy_middle.png","ani_rainy_heavy.png","ani_snowy_rainy.png",
            "ani_rainy_thunder.png","ani_snowy_small.png","ani_snowy_heavy.png","ani_fog.png",
            "ani_sand_storm.png","ani_overcast.png","ani_na.png"};
    /**
     * Must be set before blurImage finishes, because onPostExecute calls it without a null check.
     */
    private OnDrawListener listener;
    private int[] resXml = {R.xml.ani_sunny_day, R.xml.ani_sunny_night,
            R.xml.ani_cloudy_day, R.xml.ani_cloudy_night,
            R.xml.ani_rainy_small, R.xml.ani_rainy_middle, R.xml.ani_rainy_heavy, R.xml.ani_snowy_rainy, R.xml.ani_rainy_thunder,
            R.xml.ani_snowy_small, R.xml.ani_snowy_heavy,
            R.xml.ani_fog, R.xml.ani_sand_storm, R.xml.ani_overcast, R.xml.ani_na};
    private int[] color = {0xFF6DD3EC, 0xFF222836, 0xFF7FC8B4, 0xFF1F222B,
            0xFF748891, 0xFF748891, 0xFF748891, 0xFF748891, 0xFF748891,
            0xFFC3AFBA, 0xFFC3AFBA, 0xFFAAC0CB,
            0xFFCEC896, 0xFF88B6B3, 0xFF6DD3EC};


    public BlurWeatherImage(Context c) {
        context = c;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        // A single ARGB_8888 bitmap the size of the display, shared by all scenes.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(bitmap);

        // Layout coordinates are read against a 720×1280 reference and stretched to the screen.
        // For example, a 1080×1920 display gives wRate 1.5 and hRate 1.5.
        wRate = (float) width / 720;
        hRate = (float) height / 1280;
    }

    public void blurImage() { //在子线程中对图片进行模糊处理
        BlurAsyncTask bat = new BlurAsyncTask();
        bat.execute();
    }

    public void analysisXml(int xml, String name, int color) {
        canvas.drawColor(color);
        XmlResourceParser parser = context.getResources().getXml(xml);
        String resTag = "view";

        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                if (eventType == XmlPullParser.START_TAG && nodeName.equals(resTag)) {
                    int x = Integer.parseInt(parser.getAttributeValue(null, "x"));
                    int y = Integer.parseInt(parser.getAttributeValue(null, "y"));
                    int w = Integer.parseInt(parser.getAttributeValue(null, "w"));
                    int h = Integer.parseInt(parser.getAttributeValue(null, "h"));
                    String residname = parser.getAttributeValue(null, "resid");
                    int resid = context.getResources().getIdentifier(residname.replace("@drawable/", ""
                            ), "drawable", context.getPackageName());
                    picture(bitmap, x, y, w, h, resid);
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // MODE_PRIVATE writes under name in the app's own files directory, replacing any
            // earlier file of that name. The blurred bitmap, not the drawn one, is saved as PNG.
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            Bitmap blurBitmap = BlurUtils.fastblur(context, bitmap, 80);
            blurBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Log.i(TAG, name + "writer success");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales each element from reference to screen pixels. For example, w=100 and x=20 with wRate
     * 1.5 give a 150-pixel-wide bitmap drawn at x=30. Drawing always targets the shared canvas.
     */
    public void picture(Bitmap bm, int x, int y, int w, int h, int resId) {
        //计算缩放比例
        Bitmap element = BitmapFactory.decodeResource(context.getResources(), resId);
        int scaleW = (int) (w * wRate);
        int scaleH = (int) (h * hRate);
        Bitmap bmp = Bitmap.createScaledBitmap(element, scaleW, scaleH, false);
        canvas.drawBitmap(bmp, x * wRate, y * hRate, paint);
    }

    public void setOnDrawListener(OnDrawListener listener) {
        this.listener = listener;
    }

    public interface OnDrawListener {
        void drawEnd();
    }

    class BlurAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // If openFileInput succeeds, the file exists, so it is closed and the scene is
            // skipped. A FileNotFoundException, or any other exception, falls through to generate
            // the scene.
            for (int i = 0; i < resXml.length; i++) {
                try {
                	FileInputStream in = context.openFileInput(fileName[i]);
                	if(in != null){
                		in.close();
                		com.dravinex.zqUtil.log.Log.i(TAG, fileName[i] + " already exists ");
                		continue;
                	}
                }catch(FileNotFoundException e){
                	com.dravinex.zqUtil.log.Log.w(TAG, fileName[i] + " not exists ");
                }catch(Exception e) {
                	e.printStackTrace();
                }
                analysisXml(resXml[i], fileName[i], color[i]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            listener.drawEnd();
        }
    }
}
