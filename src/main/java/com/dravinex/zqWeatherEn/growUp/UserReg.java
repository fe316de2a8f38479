/*
 * Synchronizes the player's growth data with a remote user server over plain HTTP GET requests and
 * stores downloaded files in app-private storage. recordUsers builds one query string from
 * GrowthSystem, AchievementManager and GuessActivity state through linkFlower, linkAchieve and
 * linkGuess, then sends it with execute, which reads the whole reply as an integer status.
 * getFlowerData and getUserInfo do the reverse: they fetch an XML reply, walk the children of the
 * root's second child node, and write the values back into the same shared singletons or the
 * current User. autoRecordUsers runs the upload on a background thread under the BlankLock.class
 * monitor and keeps UpdateHandler's isRecordUsers flag set while it is pending.
 */
package com.dravinex.zqWeatherEn.growUp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dravinex.zqUtil.tools.Base64Coder;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.BlankLock;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.activity.GuessActivity;
import com.dravinex.zqWeatherEn.dialog.WaitingDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserReg {
    private static final String TAG = "UserReg";
    /**
     * Base address for every endpoint below; the endpoint strings are concatenated once, when the
     * class initializes, so reassigning this field later leaves them pointing at the old base.
     */
    public static String URL_S = "http://weather-user.example";

    public static String URL_REGISTER = URL_S + "/register.aspx?";
    public static String URL_LOGIN = URL_S + "/login.aspx?";
    public static String URL_FIND_PWD = URL_S + "/findpwd.aspx?";
	public static String URL_UPDATEUSERDATA = URL_S + "/userlevel.aspx?";
    public static String URL_GETUSERDATA = URL_S + "/getUserData.aspx?";
    public static String URL_UPDATEUSERINFO = URL_S + "/userinfo.aspx?";
    public static String URL_GETUSERINFO = URL_S + "/getUserInfo.aspx?";

    /**
     * Milliseconds, applied separately as connect timeout and as read timeout, so a slow but
     * steady reply can exceed thirty seconds in total.
     */
    private static final int TIMEOUT = 30000;

    /**
     * 返回值: -2:IOException -1:失败 其他:服务器返回的数值
     */
    public static int execute(String s_url) {
        // The whole body must be the decimal text of an int: "1" yields 1, but "1\n" or " 1" make
        // Integer.valueOf throw, the generic catch logs it, and the caller gets -1. A server that
        // itself replies -1 or -2 is indistinguishable from the local failure codes.
        Log.v(TAG, "execute s_url=" + s_url);
        try {
            URL url = new URL(s_url);
            URLConnection urlConnection = App.openConnection(url);
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            InputStream is = urlConnection.getInputStream();

            InputStreamReader isr = new InputStreamReader(is);
            StringBuilder buffer = new StringBuilder();
            char[] tmp = new char[1024];
            int i = 0;
            // Reads until end of stream so the integer is parsed from the complete body, using the
            // platform default charset.
            while ((i = isr.read(tmp)) != -1) {
                buffer.append(tmp, 0, i);
            }
            isr.close();
            Log.v(TAG, "execute ---" + buffer.toString());
            return Integer.valueOf(buffer.toString());
        } catch (MalformedURLException e) {
            Log.e(TAG, "execute MalformedURLException", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "execute UnsupportedEncodingException", e);
        } catch (IOException e) {
            Log.e(TAG, "execute IOException", e);
            return -2;
        } catch (Exception e) {
            Log.e(TAG, "execute Exception", e);
        }
        return -1;
    }

    /**
     * @param s_url
     * @param fileName 保存到data/data中的文件名
     * @return 1:成功 -1:下载出错
     */
    public static int downHead(Context context, String s_url, String fileName) {
        Log.v(TAG, "execute s_url=" + s_url);
        try {
            URL url = new URL(s_url);
            URLConnection urlConnection = App.openConnection(url);
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            // Both streams are closed by try-with-resources even when the copy fails midway.
            try (InputStream is = urlConnection.getInputStream();
                    FileOutputStream fos = context.openFileOutput(fileName,
                            Context.MODE_PRIVATE)) {
                byte[] b = new byte[4096];
                int i = 0;
                while ((i = is.read(b)) != -1) {
                    fos.write(b, 0, i);
                }
            }
            return 1;
        } catch (MalformedURLException e) {
            Log.e(TAG, "downHead MalformedURLException", e);
            // Returns before the cleanup below because URL construction is the first step, so no
            // file has been opened yet.
            return -1;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "downHead UnsupportedEncodingException", e);
        } catch (IOException e) {
            Log.e(TAG, "downHead IOException", e);
        } catch (Exception e) {
            Log.e(TAG, "downHead Exception", e);
        }
        // Every other failure reaches here after the output file may already exist with partial
        // content; deleting it keeps a truncated file from being kept as a valid result.
        try {
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "downHead Exception", e);
        }
        return -1;
    }

    /**
     * 上传玩家数据
     */
    public static int recordUsers() {
        GrowthSystem gs = GrowthSystem.getInstance();
        User user = gs.getUser();
        // The server identifies the player by this stored id together with user.platform sent as
        // "mark".
        String usid = Config.getConfig().getPrefUserId();
        
        // 测试
        Log.i("he", UserReg.URL_UPDATEUSERDATA
                + String.format(
                        "mark=%1$d&usid=%2$s&hua=%3$s&level=%4$d&jy=%5$d"
                                + "&cj=%6$s&guess=%7$s&flowerX=%8$d&fcoin=%9$d",
                        user.platform, usid, linkFlower(), gs.getLevel(),
                        gs.getExperience(), linkAchieve(), linkGuess(),
                        gs.getFlowerX(), gs.getToken()));
        // Sends the same query as the log line above, with hua carrying the flower list, cj the 28
        // achievement flags, guess the riddle state and fcoin the token count. The result is
        // execute's code, and autoRecordUsers treats only 1 as success.
        return execute(UserReg.URL_UPDATEUSERDATA
                + String.format(
                        "mark=%1$d&usid=%2$s&hua=%3$s&level=%4$d&jy=%5$d"
                                + "&cj=%6$s&guess=%7$s&flowerX=%8$d&fcoin=%9$d",
                        user.platform, usid, linkFlower(), gs.getLevel(),
                        gs.getExperience(), linkAchieve(), linkGuess(),
                        gs.getFlowerX(), gs.getToken()));
    }

    /**
     * Joins flower counts with "-". The first entry is always its count, whatever its unlock
     * state; later locked entries become "n". For counts 3, 5, 2 with the second locked the result
     * is "3-n-2". An empty list makes get(0) throw.
     */
    public static String linkFlower() {
        ArrayList<Flower> flowers = GrowthSystem.getInstance().getFlowers();
        String temp = String.valueOf(flowers.get(0).count);
        for (int i = 1; i < flowers.size(); i++) {
            if (flowers.get(i).isUnlock) {
                temp += "-" + flowers.get(i).count;
            } else {
                temp += "-n";
            }
        }
        return temp;
    }

    /**
     * Produces "seed-index", e.g. seed "12" and index 3 give "12-3"; getFlowerData splits the
     * server's "guess" value on "-" in the same way.
     */
    public static String linkGuess() {
        return String.format("%1$s-%2$d", GuessActivity.getGuessSeed(),
                GuessActivity.getGuessIndex());
    }

    /**
     * Builds 28 server slots from local achievement ids in a fixed order. Slots 1 to 4 come from
     * local ids 0, 6, 5, 7; slots 5 to 8 are always 0; slots 9 to 12 from ids 1 to 4; slots 13 to
     * 28 from ids 8 to 23. If only ids 0 and 7 are finished, the string starts
     * "1-0-0-1-0-0-0-0-0-…". getFlowerData maps slots back through getAchieveServiceIndex.
     */
    public static String linkAchieve() {
        AchievementManager am = AchievementManager.getInstance();
        String format = "%1$d-%2$d-%3$d-%4$d-%5$d-%6$d-%7$d-%8$d-%9$d-%10$d"
                + "-%11$d-%12$d-%13$d-%14$d-%15$d-%16$d-%17$d-%18$d-%19$d"
                + "-%20$d-%21$d-%22$d-%23$d-%24$d-%25$d-%26$d-%27$d-%28$d";
        return String
                .format(format,
                // achieve1-10
                        am.isFinishAchievement(0) ? 1 : 0, am
                                .isFinishAchievement(6) ? 1 : 0, am
                                .isFinishAchievement(5) ? 1 : 0, am
                                .isFinishAchievement(7) ? 1 : 0, 0, 0, 0, 0,
                        am.isFinishAchievement(1) ? 1 : 0, am
                                .isFinishAchievement(2) ? 1 : 0,
                        // achieve11-20
                        am.isFinishAchievement(3) ? 1 : 0, am
                                .isFinishAchievement(4) ? 1 : 0, am
                                .isFinishAchievement(8) ? 1 : 0, am
                                .isFinishAchievement(9) ? 1 : 0, am
                                .isFinishAchievement(10) ? 1 : 0, am
                                .isFinishAchievement(11) ? 1 : 0, am
                                .isFinishAchievement(12) ? 1 : 0, am
                                .isFinishAchievement(13) ? 1 : 0, am
                                .isFinishAchievement(14) ? 1 : 0, am
                                .isFinishAchievement(15) ? 1 : 0,
                        // achieve21-28
                        am.isFinishAchievement(16) ? 1 : 0, am
                                .isFinishAchievement(17) ? 1 : 0, am
                                .isFinishAchievement(18) ? 1 : 0, am
                                .isFinishAchievement(19) ? 1 : 0, am
                                .isFinishAchievement(20) ? 1 : 0, am
                                .isFinishAchievement(21) ? 1 : 0, am
                                .isFinishAchievement(22) ? 1 : 0, am
                                .isFinishAchievement(23) ? 1 : 0);
    }

    /**
     * 如果登录过的话,则自动上传玩家数据到服务器
     * @param context
     */
    public static void autoRecordUsers(Context context) {
        User user = GrowthSystem.getInstance().getUser();
        // Skips the upload, and never starts a thread, when the user has no platform, no account
        // or is not logged in.
        if(user.platform == User.PLATFORM_NULL || user.account == null || !user.login){ 
            return;
        }

        // Set before the thread starts so other code sees an upload as pending right away; it is
        // cleared inside the lock whether or not the upload ran.
        UpdateHandler.getSelf().isRecordUsers = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Serializes uploads with any other code that locks BlankLock.class, and the login
                // state is checked again because it may change while the thread waits for the
                // lock.
                synchronized (BlankLock.class) {
                    User user = GrowthSystem.getInstance().getUser();
                    if (user.platform != User.PLATFORM_NULL
                            && user.account != null
                            && user.login) {
                        int result = UserReg.recordUsers();
                        Log.v(TAG, "autoRecordUsers result:" + result);
                        if (result == 1) {
                            // The upload timestamp advances only on a confirmed 1, so any failure
                            // or other server code leaves it unchanged and is reported through
                            // UmengCustomEvent instead.
                            Config.getConfig().refreshUploadFlowerTime();
                        }
                        if (result != 1) {
                            UmengCustomEvent.autoRecordUsersfail(App.getContext());
                        }
                    }
                    UpdateHandler.getSelf().isRecordUsers = false;
                }
            }
        }).start();

    }
    
    /** 
     * 获取花数据
     *
     * @return  0：没有上传过数据 
     *          -1：有数据，但服务器没数据或者网络断开 
     *          1：拿数据成功
     *          -2：下载出错
     */
    public static int getFlowerData() {
        try {
            User user = GrowthSystem.getInstance().getUser();
            URL url = new URL(URL_GETUSERDATA 
                            + "mark=" + user.platform 
                            + "&usid=" + Config.getConfig().getPrefUserId());
            Log.v(TAG, "getFlowerData URL: " + url);

            URLConnection urlConnection = App.openConnection(url);
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.connect();
            int recvLength = urlConnection.getContentLength();
            InputStream is = urlConnection.getInputStream();
            // Without a Content-Length header (-1) the body is buffered in memory so available()
            // gives its exact byte count for the size check below.
            if (recvLength == -1) { // 没有Content-Length时先读完，按实际长度判断
                is = readAll(is);
                recvLength = is.available();
            }
            // A body under 5 bytes is read as a status word rather than XML: "0" or "none" (4
            // bytes) mean nothing was ever uploaded and return 0, anything else, including an
            // empty body, returns -1. Five bytes or more always go to the XML parser.
            if (recvLength < 5) { // 服务器没数据
                Log.v(TAG, "getFlowerData contentLength: " + recvLength);
                InputStreamReader isr = new InputStreamReader(is);
                StringBuilder buffer = new StringBuilder();
                char[] tmp = new char[128];
                int i = 0;
                while ((i = isr.read(tmp)) != -1) {
                    buffer.append(tmp, 0, i);
                }
                String result = buffer.toString();
                Log.v(TAG, "getFlowerData result: " + result);
                if (result.equals("0") || result.equals("none")) { //没上传过数据
                    return 0;
                } else { //有数据，但服务器没数据或者网络断开
                    return -1;
                }
            }
            //有数据，拿数据
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Rejects documents that contain a DOCTYPE declaration. A parser lacking this
                // feature throws ParserConfigurationException, which is ignored, and parsing
                // continues without the restriction.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // 解析器不支持该特性
            }
            DocumentBuilder db;
            db = dbf.newDocumentBuilder();
            Document document = db.parse(is);

            NodeList list = document.getDocumentElement().getChildNodes();
            boolean successful = false;
            /*
             * DOM节点类型： 1.元素节点：标记 标记中间的全部内容 标记的属性 2.文本节点：标记中间的文本内容 * this is text 3.属性节点：标记的属性
             * <FONT color = red> <STRONG>this is text</STRONG> </FONT>
             */
            NodeList nl = list.item(1).getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node xmlNode = nl.item(i);
                // Only element nodes with a first child are used; empty elements such as
                // <nickname/> and whitespace text nodes are skipped.
                if (xmlNode == null || xmlNode.getNodeType() != Node.ELEMENT_NODE
                        || xmlNode.getNodeName() == null
                        || xmlNode.getFirstChild() == null) {
                    continue;
                }
                // 取出元素名
                String name = xmlNode.getNodeName();
                // 取出元素值
                String value = xmlNode.getFirstChild().getNodeValue();
                Log.v(TAG, "getFlowerData -NodeName: " + name 
                        + ", Value: "  + value);
                //[0~17]是花的数量
                GrowthSystem gs = GrowthSystem.getInstance();
                // "flowerX" also contains "flower", so it marks success here without matching any
                // "flowerN" name, and is then handled by its own branch below. "flowerN" maps to
                // list index N-1 for N from 1 to Flower.TypeNum.
                if (name.contains("flower")) {
                    successful = true;
                    for (int j = 1; j <= Flower.TypeNum; j++) {
                        if (name.equals("flower" + j)) {
                            // 相应的花标志着“n”时,数量置0并改为不解锁
                            if (value.equals("n")) {
                                gs.setFlowerNum(j - 1, 0);
                                gs.getFlowers().get(j - 1).isUnlock = false;
                            } else {
                                gs.getFlowers().get(j - 1).isUnlock = true;
                                gs.setFlowerNum(j - 1, Integer.valueOf(value));
                            }
                        }
                    }
                }
                //根据服务器上的成就状态更新本地的数据
                if (name.contains("achieve")) {
                    successful = true;
                    AchievementManager am = AchievementManager.getInstance();
                    for (int j = 1; j <= 28; j++) {
                        if (name.equals("achieve" + j)) {
                            int id = am.getAchieveServiceIndex(j - 1);
                            // A non-numeric value throws here or in any Integer.valueOf below,
                            // ending the loop with -1, while fields already applied in earlier
                            // iterations stay changed.
                            if (id != -1 && Integer.valueOf(value) == 1) {
                                am.openAchievement(id);
                            }
                        }
                    }
                }
                //数据解析出来后放入
                if(name.equals("userLevel")){
                    successful = true;
                    gs.setLevel(Integer.valueOf(value));
                } else if (name.equals("experience")) {
                    successful = true;
                    gs.setExperience(Integer.valueOf(value));
                } else if (name.equals("guess")) {
                    if (value == null || value.equals("")) {
                        continue;
                    }
                    // 服务器返回的猜谜id与NoteID之间使用"-"分隔
                    String[] temp = value.split("-");
                    // "0"是读不到猜谜ID
                    if (temp[0].equals("0")) {
                        continue;
                    }
                    // Old hints are cleared before the new seed is stored; a value with no "-"
                    // part resets the index to 0.
                    GuessActivity.clearGuessHint();
                    GuessActivity.setGuessSeed(temp[0]);
                    if (temp.length > 1) {
                        GuessActivity.setGuessIndex(Integer.valueOf(temp[1]));
                    } else {
                        GuessActivity.setGuessIndex(0);//猜谜的数据有可能在没初始化的时候就读不到 所以读到的时候要把index设置为0
                    }
                } else if(name.equals("flowerX")){
                    // flowerX and fcoin are applied but do not set successful, so a reply holding
                    // only these two elements returns -1 even though local state changed.
                    gs.setFlowerX(Integer.valueOf(value));
                } else if(name.equals("fcoin")){
                    gs.setToken(Integer.valueOf(value));
                }
            }
            // Returns 1 only if at least one flower, achievement, level or experience element was
            // read; otherwise control falls through to -1.
            if (successful) {
                return 1;
            }
        }catch (MalformedURLException e) {
            Log.e("getFlowerData", "MalformedURLException", e);
        } catch (UnsupportedEncodingException e) {
            Log.e("getFlowerData", "UnsupportedEncodingException", e);
        } catch (IOException e) {
            Log.e("getFlowerData", "IOException", e);
            // Only I/O failures map to -2; XML parse errors are not IOExceptions and end up as -1.
            return -2;
        } catch (Exception e) {
            Log.e("getFlowerData", "Exception", e);
        }
        return -1;
    }

    /**
     * 获取用户信息
     * @return 
     *          0：没上传过数据 
     *          -1：有数据，但服务器没数据或者网络断开 
     *          1：拿数据成功
     *          -2：下载出错
     */
    public static int getUserInfo() {
        try {
            User user = GrowthSystem.getInstance().getUser();
            URL url = new URL(URL_GETUSERINFO + "mark=" + user.platform
                    + "&usid=" + Config.getConfig().getPrefUserId());
            Log.v("getUserInfo", url + "");
            URLConnection urlConnection = App.openConnection(url);
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.connect();
            int contentLength = urlConnection.getContentLength();
            InputStream is = urlConnection.getInputStream();
            if (contentLength == -1) { // 没有Content-Length时先读完，按实际长度判断
                is = readAll(is);
                contentLength = is.available();
            }
            if (contentLength < 5) {
                Log.v(TAG, "getUserInfo ContentLength:" + contentLength);
                InputStreamReader isr = new InputStreamReader(is);
                StringBuilder buffer = new StringBuilder();
                char[] tmp = new char[128];
                int i = 0;
                while ((i = isr.read(tmp)) != -1) {
                    buffer.append(tmp, 0, i);
                }
                Log.v(TAG, "execute-------" + buffer.toString());
                // Unlike getFlowerData, the short body's text is only logged: any 1 to 4 byte
                // reply returns 0 and an empty one returns -1.
                if (contentLength > 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // 解析器不支持该特性
            }
            DocumentBuilder db;
            db = dbf.newDocumentBuilder();
            Document document = db.parse(is);

            NodeList list = document.getDocumentElement().getChildNodes();

            // Uses the same second-child layout as getFlowerData, with the same -1 result if that
            // node is missing.
            NodeList nl = list.item(1).getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node xmlNode = nl.item(i);
                if (xmlNode == null
                        || xmlNode.getNodeType() != Node.ELEMENT_NODE
                        || xmlNode.getNodeName() == null
                        || xmlNode.getFirstChild() == null) {
                    continue;
                }
                Log.v(TAG, "getUserInfo -NodeName:" + xmlNode.getNodeName()
                        + ", Value:" + xmlNode.getFirstChild().getNodeValue());
                if (xmlNode.getNodeName().equals("userPic")) {
                    
                } else if (xmlNode.getNodeName().equals("nickname")) {
                    // Values are written straight into the shared User object as they are read; a
                    // non-numeric usersex makes the method return -1 with any earlier fields
                    // already updated.
                    user.nickname = xmlNode.getFirstChild().getNodeValue();
                } else if (xmlNode.getNodeName().equals("usersex")) {
                    user.sex = Integer
                            .valueOf(xmlNode.getFirstChild().getNodeValue());
                } else if (xmlNode.getNodeName().equals("birthday")) {
                    user.birthday = xmlNode.getFirstChild().getNodeValue();
                }
            }

            // Returns 1 whenever parsing finishes, even if no known element was present.
            return 1;
        } catch (MalformedURLException e) {
            Log.e(TAG, "getUserInfo MalformedURLException", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getUserInfo UnsupportedEncodingException", e);
        } catch (IOException e) {
            Log.e(TAG, "getUserInfo IOException", e);
            return -2;
        } catch (Exception e) {
            Log.e(TAG, "getUserInfo Exception", e);
        }
        return -1;
    }
    
    /**
     * Drains the stream into memory and closes the original, so the returned ByteArrayInputStream
     * reports the full remaining length through available(). Memory use grows with the body size.
     */
    private static InputStream readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int i = 0;
        while ((i = is.read(b)) != -1) {
            bos.write(b, 0, i);
        }
        is.close();
        return new ByteArrayInputStream(bos.toByteArray());
    }

    /**
     * 把用户头像以文件的形式存储到internal storage
     * @param head: 用户头像的Base64编码
     */
    public static void base64CoderToFile(String head, Context context) {
        BufferedOutputStream bos = null;
        try {
            // Decoding comes before the file is opened, so bad Base64 leaves any existing avatar
            // file untouched.
            byte[] b = Base64Coder.decodeLines(head);
            bos = new BufferedOutputStream(context.openFileOutput(
                    User.FILENAME_EMAIL, Context.MODE_PRIVATE));
            bos.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths so the file stream is closed even after a failed write.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    
    /***************/
    // UI部分
    /***************/
	public static WaitingDialog showProgressDialog(Activity activity, int rid) {
    	WaitingDialog progressDialog = WaitingDialog.createDialog(activity, R.style.Theme_dialog);
		progressDialog.setMessage(activity.getString(rid));
		progressDialog.show();
		return progressDialog;
	}
}
