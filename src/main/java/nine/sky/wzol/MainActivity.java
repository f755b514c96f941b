/*
 * Hosts the Cocos2d-x game as the main activity and acts as the Java side that native code calls
 * into. onCreate reads an encrypted JSON config from assets and compares the installed versionCode
 * with the one saved in the "data" preferences. After an app upgrade it clears old downloaded
 * libraries and resources, moves a pending libgame1.so over libgame.so, then loads that file or
 * the bundled library before the superclass builds the GL view. Requests from other threads (back
 * key, pay, intro video start and end, server list retry) become Messages whose obj is an int
 * code, handled by one Handler. Many protected and public methods return fixed defaults that a
 * subclass can override.
 */
package nine.sky.wzol;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Static instance, hooks in CheckUpdate and WzolJni, and the update service are all wired in
 * onCreate, so most methods below assume onCreate has run.
 */
public class MainActivity extends Cocos2dxActivity {

    /**
     * Set to this in onCreate and returned by getInstance; openWebView uses it as the WebView's
     * context.
     */
    static MainActivity wzol_webtest=null;
    public LinearLayout m_webLinearLayout;
    public FrameLayout m_webLayout;
    public WebView m_webView;
    public Button m_backButton;
    public ImageView m_imageView;
    public LinearLayout m_topLayout;
    private static String TAG = "MainActivity";

    /**
     * Preferences key in the "data" file holding the last versionCode seen; only
     * checkBigVerToDelOldSOFirstDoThis writes it.
     */
    public final String VERKEY = "SAVED_CUR_ANDROID_VER";
    /**
     * Key under which the resource version is saved; onCreate resets it to the config's default
     * after an upgrade.
     */
    private final String KEY_OF_VERSION = "current-version-code";
    public Cocos2dxGLSurfaceView mGlSurfaceView;
    private UpdateVersionService _upUpdateVersionService;

    private Spinner paySpinner = null;
    private static final int[] payDefValues = new int[] { 10, 20, 50, 100, 500, 1000, 5000 };
    private int[] payValues = payDefValues;
    private PowerManager.WakeLock _wakeLock;
    private ActivityManager mActivityManager = null;
    private Debug.MemoryInfo m_dm = null;
    private ActivityManager.MemoryInfo m_memoryInfo = null;

    private MyVideoView mVideoView = null;

    /**
     * Library directory and file names, filled in onCreate; copySo builds its target path from
     * them, so it needs onCreate to have run first.
     */
    private String SLibPath = "";
    private String soFileName = "";
    private String soFileName1 = "";
    private String libBase = "base";
    private String SO_VERSION = "KEY_OF_SO_VERSION";

    JSONTokener jsonParser = null;
    JSONObject jsonObj = null;
    /**
     * Set by restartApp and read in onDestroy, which relaunches the app before the process exits.
     */
    private boolean m_bNeedRestart = false;

    public static final String ACTION_INTENT_KILL_FATHER_MSG = "kill_father_activity";
    /**
     * Becomes true once doCGVideoEnd runs; isCGEnd reports it.
     */
    private boolean m_CGEnd = false;

    /**
     * Finishes this activity when it receives an intent whose action is kill_father_activity; any
     * other action is ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ACTION_INTENT_KILL_FATHER_MSG.equals(intent.getAction())) {

                MainActivity.this.finish();
            }

        }
    };

    /**
     * Hex-encodes the MD5 of the string's default-charset bytes. Each signed byte is lifted to
     * 0..255 (-1 becomes 255, shown as "ff") and values below 16 get a leading zero (10 becomes
     * "0a"), so the full text is 32 chars. When maxLength is false, chars 8 to 23 are returned (16
     * chars). Returns "" if MD5 is unavailable.
     */
    public static String Md5(String plainText,boolean maxLength)
    {
        String result="";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");  //如果是SHA 加密只需要将"MD5"改成"SHA"即可
            md.update(plainText.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            if(maxLength)
            {
                result = buf.toString();//32位的加密
            }
            else
            {
                result = buf.toString().substring(8, 24);//16位的加密
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only reads the saved version and writes nothing, so it must run before
     * checkBigVerToDelOldSOFirstDoThis, which overwrites it. On a fresh install the saved value is
     * 0, so any real versionCode counts as changed. If the package lookup fails, newVer stays 0.
     */
    public boolean isBigVerUpdate()
    {
        boolean bNeedOutput=false;
        int oldVer = 0;
        int newVer=0;
        try
        {
            //获取当前应用版本号
            int iCurVer=this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            newVer=iCurVer;
        }
        catch(PackageManager.NameNotFoundException ex)
        {
            ex.printStackTrace();
        }

        //获取之前保存的版本号
        String skey="data";
        SharedPreferences sp = getSharedPreferences(skey, Context.MODE_PRIVATE);
        oldVer = sp.getInt(VERKEY, 0);
        if(oldVer!=newVer)
        {
            bNeedOutput=true;
        }

        return bNeedOutput;
    }

    /**
     * When the saved versionCode differs from the installed one, it first saves the new code, so
     * the cleanup runs once per upgrade. It then deletes both game libraries under
     * /data/data/<package>/libs and the download_res tree, so the libraries bundled with the new
     * install are used.
     */
    private void checkBigVerToDelOldSOFirstDoThis()
    {
        {
            System.out.println("checkBigVerToDelOldFilesOnCreateFirstDoThis..........111");
            int iCurVer=0;
            try {
                iCurVer=this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            }
            catch(PackageManager.NameNotFoundException ex)
            {
                ex.printStackTrace();
            }

            //获取之前保存的版本号
            String skey="data";
            SharedPreferences sp = getSharedPreferences(skey, Context.MODE_PRIVATE);
            int oldaVer = sp.getInt(VERKEY, 0);

            System.out.println("checkBigVerToDelOldFilesOnCreateFirstDoThis..........1112");

            if(oldaVer!=iCurVer)
            {
                System.out.println("checkBigVerToDelOldFilesOnCreateFirstDoThis..........1113");

                SharedPreferences.Editor sp2 = getSharedPreferences(skey, Context.MODE_PRIVATE).edit();
                sp2.putInt(VERKEY, iCurVer);
                sp2.commit();

                System.out.println("checkBigVerToDelOldFilesOnCreateFirstDoThis..........222");

                String strOldSoPath ="/data/data/" + this.getPackageName();
                strOldSoPath += "/libs/libgame.so";

                String strOldSoPath1 ="/data/data/" + this.getPackageName();
                strOldSoPath1 += "/libs/libgame1.so";

                File f1=new File(strOldSoPath);
                if(f1.exists())
                {
                    System.out.println("checkBigVerToDelOldFilesOnCreateFirstDoThis..........333");

                    f1.delete();
                }

                File f2=new File(strOldSoPath1);
                if(f2.exists())
                {
                    System.out.println("checkBigVerToDelOldFilesOnCreateFirstDoThis..........444");

                    f2.delete();
                }

                removeDownloadResIfNess();
            }
        }
    }

    /**
     * Uses the app's external files dir when storage is mounted and that dir exists, and the
     * internal files dir otherwise. The same rule has to match wherever download_res is written,
     * or the wrong tree is cleared.
     */
    private void removeDownloadResIfNess()
    {
        String externalPath="";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            externalPath = this.getExternalFilesDir("") != null ? this.getExternalFilesDir("").getAbsolutePath() : this.getFilesDir().getAbsolutePath();
        } else {
            externalPath = this.getFilesDir().getAbsolutePath();
        }

        String dwn_res_path = externalPath+"/"+"download_res";
        File dwn_res_path_fl=new File(dwn_res_path);
        delete(dwn_res_path_fl);

    };

    /**
     * Depth-first removal: files are deleted directly, and directories are emptied before being
     * deleted themselves. A path that does not exist is neither a file nor a directory, so nothing
     * happens.
     */
    private void delete(File f){
        if(f.isFile()){
            f.delete();
            return;
        }
        if(f.isDirectory()){
            File[] fl = f.listFiles();
            if(fl ==null||fl.length==0){
                f.delete();
                return;
            }
            for(int i=0;i<fl.length;i++){
                delete(fl[i]);
            }
            f.delete();
        }
    }

    public static MainActivity getInstance()
    {
        Log.v("TestWebView","getInstance");
        return wzol_webtest;
    }

    /**
     * Only marks the restart; the relaunch itself happens in onDestroy once finish() has torn the
     * activity down.
     */
    public void restartApp()
    {
        finish();
        m_bNeedRestart = true;
    }

    /**
     * Starts the package's launch intent with CLEAR_TOP. It is called from onDestroy just before
     * System.exit, so the new activity starts in a fresh process.
     */
    public void doRestartApp()
    {
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView cocGlView = new Cocos2dxGLSurfaceView(this);
        // Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        cocGlView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return cocGlView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The config must be parsed first, because getJsonData below reads the jsonObj it fills.
        getJsonFile("ktsbk_config_android.data");
        // After an upgrade, the saved resource version is reset to the config's
        // kt_default_res_ver.
        if(isBigVerUpdate())
        {
            HashMap<String, String> errMap = new HashMap<String, String>();
            errMap.put(KEY_OF_VERSION, getJsonData("kt_default_res_ver"));
            saveNativeData(errMap);
        }
        checkBigVerToDelOldSOFirstDoThis();

        m_bNeedRestart = false;
        SLibPath = "/data/data/" + this.getPackageName();
        SLibPath += "/libs/";
        soFileName = "libgame.so";
        soFileName1 = "libgame1.so";
        String strOldSoPath = SLibPath + soFileName;
        String strOldSoPath1 = SLibPath + soFileName1;

        // 有新下载的 libgame1.so 时，先覆盖到 libgame.so
        File f2 = new File(strOldSoPath1);
        // A libgame1.so left by copySo is promoted to libgame.so before loading. If the copy
        // finishes, the source is deleted; if the read loop fails, the partly written target is
        // deleted so a broken library is not loaded.
        if (f2.exists()) {
            File tofiletemp = new File(SLibPath);
            if (!tofiletemp.exists()) {
                tofiletemp.mkdir();
            }
            File toFile = new File(strOldSoPath);
            FileInputStream in = null;
            FileOutputStream out = null;
            int length = 0;
            byte[] buffer = new byte[1024];
            boolean copied = false;

            try {
                in = new FileInputStream(f2);
                out = new FileOutputStream(toFile);

                try {
                    while ((length = in.read(buffer)) > 0) {

                        out.write(buffer, 0, length);// write success
                    }
                    copied = true;

                } catch (IOException e) {

                    e.printStackTrace();
                }
                try {
                    in.close();
                    out.close();
                    if (copied) {
                        f2.delete();
                    } else {
                        toFile.delete();
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            }
        }

        // YvImSdk is loaded first, whichever game library is then chosen.
        System.loadLibrary("YvImSdk");
        File toSo = new File(strOldSoPath);
        // System.load needs the absolute path of the promoted file; without it,
        // loadLibrary("game") resolves the library packaged with the APK.
        if (toSo.exists()) {
            System.out.println("onCreate----------------load libgame.so ");
            Log.i("info", "----------toSo.exists()--------------");
            System.load(strOldSoPath);

        } else {
            System.out.println("onCreate----------------not load ");
            Log.i("info", "----------toSo.Notexists()--------------");
            System.loadLibrary("game");
        }

        // Window features must be requested before super.onCreate builds and attaches the content
        // view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Acquired in onResume and released in onPause, so the screen stays on only while the game
        // is in front.
        _wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK , "pelvoLorScreen");

        CheckUpdate._activity = this;
        WzolJni.act = this;
        wzol_webtest=this;
        _upUpdateVersionService = new UpdateVersionService(getResString(RES_UPDATE_ADDR), this);
        m_webLinearLayout =new LinearLayout(this);
        // Full-size overlay layout placed above the game view; openWebView and removeWebView add
        // and remove the WebView here.
        wzol_webtest.addContentView(m_webLinearLayout,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

        mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        m_dm = new Debug.MemoryInfo();
        m_memoryInfo = new ActivityManager.MemoryInfo();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Joins the asset's lines without separators, decrypts the result with AESOperator, then
     * parses it as one JSON object. Any failure is only printed, which leaves jsonObj as it was,
     * null on first use.
     */
    protected void getJsonFile(String sFileName)
    {
        try
        {
            InputStreamReader reader = null;
            BufferedReader bufferedReader = null;
            String line = "";
            String jsonString="";
            reader = new InputStreamReader(getResources().getAssets().open(sFileName));
            bufferedReader = new BufferedReader(reader);
            while((line = bufferedReader.readLine()) != null)
            {
                jsonString += line;
            }
            bufferedReader.close();

            jsonString=AESOperator.getInstance().decrypt(jsonString);
            jsonParser = new JSONTokener(jsonString);

            jsonObj = (JSONObject)jsonParser.nextValue();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the string stored under the key, or "" when the key is absent or not a string.
     */
    public String getJsonData(String str)
    {
        String jsonReturn = "";

        try {
            jsonReturn = jsonObj.getString(str);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonReturn;
    }

    /**
     * True when the device reports the vendor-specific screen-cutout system feature named here.
     */
    public static boolean hasNotchInOppo(Context context) {

        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");

    }


    /**
     *
     * 判断 vivo 是否有刘海屏
     *
     */

    public static boolean hasNotchInVivo(int minnF) {
        boolean ret = false;

        try {

            // Looks up the class by reflection because it exists only on some devices; a missing
            // class or method, or a failed call, is caught and the result stays false.
            Class<?> FtFeature = Class.forName("android.util.FtFeature");

            Method get = FtFeature.getMethod("isFeatureSupport", int.class);

            if (get != null) {

                ret = (boolean) get.invoke(null,minnF);

            }

        } catch (Exception e) {

            e.printStackTrace();

            Log.i(" ", e.toString());

        }

        return ret;

    }

    /**
     * Tries the three vendor probes in order and stops at the first that returns true. The vivo
     * probe receives a fixed feature code passed through as is.
     */
    public boolean isFringe() {
        Context context = this.getApplicationContext();

        boolean isFringe = false;

        if (hasNotchInHuawei(context)) {

            isFringe = true;

        } else if (hasNotchInVivo(0x00000020)) {

            isFringe = true;

        } else if (hasNotchInOppo(context)) {

            isFringe = true;

        }

        return isFringe;
    }

    public static boolean hasNotchInHuawei(Context context) {

        boolean ret = false;

        try {

            // Loads the class through the app's class loader by name, so devices without it throw,
            // which is caught and returns false.
            ClassLoader cl = context.getClassLoader();

            Class HwNotchSizeUtil;
            HwNotchSizeUtil = cl

                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");

            Method get = HwNotchSizeUtil

                    .getMethod("hasNotchInScreen");

            // hasNotchInScreen is called with the Class object as receiver; a static method
            // ignores the receiver.
            ret = (boolean) get.invoke(HwNotchSizeUtil);

        } catch (Exception e) {

            e.printStackTrace();

        }
        return ret;

    }


    /**
     * The native game is stopped, a relaunch is started if restartApp asked for one, and
     * System.exit then ends the process. The next launch therefore loads the native library again
     * from scratch.
     */
    protected void onDestroy() {
        System.out.println("onDestroy");
        super.onDestroy();
		WzolJni.doGameStop();
        if (m_bNeedRestart) {
            doRestartApp();
        }
        System.exit(0);
	}

    protected void onPause() {
        System.out.println("onPause");
        // Native code is paused before the superclass pauses the GL view.
        WzolJni.doGamePause();
        super.onPause();
        _wakeLock.release();
        if(mVideoView!=null)
        {
            mVideoView.pause();
        }

    }

    protected void onResume() {
        System.out.println("onResume");

        super.onResume();
        _wakeLock.acquire();
        // A video still attached when the activity resumes is stopped and ended, so the intro is
        // skipped rather than resumed.
        if(mVideoView!=null && mVideoView.getParent()!=null)
        {
            mVideoView.stopPlayback();
            CGVideoEnd();

        }

    }

    protected void onStop() {
        super.onStop();

    }

    /**
     * Forwards to the update service created in onCreate.
     */
    public boolean isCharge()
    {
        return _upUpdateVersionService.isCharge();
    }

    // -----------------------------------------------------------------

    public static final int RES_UPDATE_ADDR = 0;
    /**
     * Ids passed to getResString, which returns "" in this class for every id.
     */
    public static final int RES_HACK_TIP = 1;
    public static final int RES_HACK_PATH = 2;
    public static final int RES_DOWNLOAD_DIALOG = 3;
    public static final int RES_UPDATE_PROGRESS = 4;
    public static final int RES_UPDATE_TEXT = 5;
    public static final int RES_SERVERLIST_PATH = 12;
    public static final int RES_SERVER_PATH = 13;

    /**
     * Message codes carried in Message.obj as boxed Integers and switched on by the handler below.
     */
    private static final int BACK_KEY_BTN = 0;
    private static final int CONTINUE_KEY_BTN = 1;
    private static final int GAME_PAY = 2;
    private static final int PLAY_CG = 3;
    private static final int PLAY_CG_END = 4;
    private static final int DOWNLOAD_NET_EXCEPTION = 10;

    /**
     * Created during construction on the main thread, so every case runs on the UI thread even
     * when posted from the GL or native thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Unboxes obj directly, so every message must come from sendMsg, which stores an int
            // there. The last case has no break because nothing follows it.
            switch ((Integer) msg.obj) {
                case BACK_KEY_BTN:
                    onGameExit();
                    break;
                case CONTINUE_KEY_BTN:
                    continueKeyPressed();
                    break;
                case GAME_PAY:
                    Bundle data = msg.getData();
                    float payValue = data.getFloat("payValue");
                    pay(payValue);
                    break;
                case PLAY_CG:
                    doCGVideoBegin();
                    break;
                case PLAY_CG_END:
                    doCGVideoEnd();
                    break;
                case DOWNLOAD_NET_EXCEPTION:
                    WzolJni.downloadServerList();
            }
        }
    };

    /**
     * Only posts PLAY_CG, so it can be called from any thread; the view work happens in
     * doCGVideoBegin.
     */
    public void CGVideoBegin()
    {
        this.sendMsg(handler, PLAY_CG);
    }

    public void CGVideoEnd()
    {
        this.sendMsg(handler, PLAY_CG_END);
    }

    /**
     * Adds a new video view over the game, hides the game view, and plays the raw resource named
     * "main". A touch stops playback and completion ends it; both paths post PLAY_CG_END.
     */
    public void doCGVideoBegin()
    {
        mVideoView = new MyVideoView (this, null);
        mFrameLayout.addView(mVideoView);
        setGameViewShow(false);
        String packageName=this.getPackageName();
        Uri uri = Uri.parse("android.resource://"+packageName+"/"+this.getResources().getIdentifier("main", "raw", this.getPackageName()));
        mVideoView.setVideoURI(uri);
        mVideoView.start();
        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mVideoView.stopPlayback();
                CGVideoEnd();
                Log.i(TAG, "-------------------setOnTouchListener");
                return true;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                CGVideoEnd();
                Log.i(TAG, "-------------------setOnCompletionListener");
            }
        });
    }

    /**
     * Tells native code the intro ended, removes the video view, shows the game view again and
     * sets m_CGEnd.
     */
    public void doCGVideoEnd()
    {
        WzolJni.cgEndCallback();
        mVideoView.destroyDrawingCache();
        mFrameLayout.removeView(mVideoView);
        setGameViewShow(true);
        m_CGEnd = true;
    }

    /**
     * Defaults returning 0.
     */
    protected int doSdkBackKeyEvent()
    {
        return 0;
    }

    protected int haveBackKeyEvent()
    {
        return 0;
    }

    /**
     * Posts the check to the calling thread's Looper, so the caller must be on a thread that has
     * one, such as the main thread.
     */
    protected void checkGameHack()
    {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                checkGameHackSync();
            }
        });
    }

    protected void sendContinueKeyMsg()
    {
        sendMsg(handler, CONTINUE_KEY_BTN);
    }

    protected void continueKeyPressed()
    {

    }

    protected void onGameExit()
    {
        this.finish();
    }

    /**
     * When GameHackCheck reports a match for the path from RES_HACK_PATH, it shows the blocking
     * dialog, clears CheckUpdate._check and returns true; otherwise it returns false.
     */
    protected boolean checkGameHackSync()
    {
        boolean ret = false;
        GameHackCheck hackCheck = new GameHackCheck(this);
        if(hackCheck.checkGameHack(getResString(RES_HACK_PATH)))
        {
            showHackDialog();
            CheckUpdate._check = false;
            ret = true;
        }
        return ret;
    }

    /**
     * Not cancelable, and its only button calls System.exit, so the user cannot dismiss it and
     * keep playing.
     */
    protected void showHackDialog()
    {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle("");
        build.setMessage(getResString(RES_HACK_TIP));
        build.setCancelable(false);
        build.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                System.exit(0);
            }
        });

        build.create().show();
    }

    protected void openBrowser(String url)
    {
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    protected void sendBackKeyMsg()
    {
        sendMsg(handler, BACK_KEY_BTN);
    }

    /**
     * The int type is autoboxed into obj, which is the form the handler's switch expects.
     */
    protected void sendMsg(Handler hander, int type)
    {
        Message msg = new Message();
        msg.obj = type;
        hander.sendMessage(msg);
    }

    /**
     * Same as above, also attaching a Bundle that the GAME_PAY case reads payValue from.
     */
    protected void sendMsg(Handler hander, int type, Bundle data)
    {
        Message msg = new Message();
        msg.obj = type;
        msg.setData(data);
        hander.sendMessage(msg);
    }
    public int getPlatformType()
    {
        return -1;
    }

    protected String getSdkPath()
    {
        return "";
    }

    protected String getStatisticsServer()
    {
        return "null";
    }

    protected String getServerListPath()
    {
        return "";
    }

    public String getPubkey(){
        Log.v("----------INFO  getPubkey()", WzolJni.getPublicKey());
        return WzolJni.getPublicKey();
    }

    public void processCall(int number, String str){};
    public String callWithReturn(int number, String str){return "";};

    public String getAreaCode()
    {
        return String.valueOf(WzolJni.getZoneId());
    }

    //	区服id
    public String getServerCode()
    {
        return String.valueOf(WzolJni.getServerId());

    }
    public int getServerCodeInt()
    {
        return WzolJni.getServerId();

    }

    /**
     * Moves the pay request onto the UI thread: the value goes into a Bundle and the handler calls
     * pay with it.
     */
    public void gamePayMsg(float payValue){
        Bundle data = new Bundle();
        data.putFloat("payValue", payValue);
        sendMsg(handler, GAME_PAY, data);
    }

    /**
     * Maps an index into the fixed table: index 2 gives 100 and index 8 gives 50000. Any
     * out-of-range index, such as -1 or 9, gives 1.
     */
    public int getChargeValue(int index)
    {
        int ret = 1;
        final int[] ChargeArray = {10,50,100,500,1000,5000,10000,20000,50000};
        if(index>=0 && index < ChargeArray.length)
            ret = ChargeArray[index];
        return ret;
    }

    protected void pay(float payValue){
    }

    //pay success log
    public void postPaySuccessLog(float payValue)
    {

    }

    /**
     * Reads from the same "data" preferences file that saveNativeData writes; a missing key gives
     * "".
     */
    public String getNativeData(String key)
    {
        //缓存中取
        Context context = this.getContext();
        SharedPreferences share = context.getSharedPreferences("data",Context.MODE_PRIVATE);
        return share.getString(key, "");
    }

    public void loginJNIWeiXin()
    {

    }

    public void loginJNIQQ()
    {

    }

    public void openBBS()
    {

    }

    public boolean isHaveBBS()
    {
        return false;
    }
    public boolean isHaveSwitchAccount()
    {
        return false;
    }
    public void switchAccountMsg() {

    }

    public String getChannelId() {

        return "null";
    }

    public String getUserId_2() {

        return "null";
    }

    public void doCheckLoginFirst() {

    }



    public void submitRoleInfo(String id, String name, String serverId,String serverName, String roleName, int level, int vip) {


    }

    public void loginMsg()
    {

    }

    public void logoutGameSDK(boolean isExit) {

    }

    public String getUseridFromGame()
    {
        return WzolJni.getUseridFromGame();
    }


    /**
     * All entries are written with one commit. An empty map writes nothing, and existing keys are
     * overwritten.
     */
    public void saveNativeData(HashMap<String, String> map)
    {
        SharedPreferences share = getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();

        if(!map.isEmpty())
        {
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry1 = iter.next();
                String key = entry1.getKey();
                String val = entry1.getValue();
                editor.putString(key, val);
            }
            editor.commit();
        }

    }

    public void openWebView(final int width, final int height,final int marginLeft,final int marginTop)
    {
        Log.v("TestWebView", "openWebView");
        // Runs on the UI thread because it is called from outside it. Each call builds a new
        // WebView and replaces the m_webView reference.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                m_webView = new WebView(wzol_webtest);
                m_webLinearLayout.addView(m_webView);
                // The cast holds because addView on a LinearLayout gives the child
                // LinearLayout.LayoutParams; the margins and size are in pixels as passed in.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
                params.leftMargin = marginLeft;
                params.topMargin = marginTop;
                params.width = width;
                params.height = height;          //设置webview!
                m_webView.setLayoutParams(params);
                m_webView.setBackgroundColor(Color.TRANSPARENT);
                //加载需要显示的网页
                m_webView.loadUrl("http://ftp.notice-host.example/notice.html");
                m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webView.getSettings().setAppCacheEnabled(true);
                //设置Web视图
                m_webView.setWebViewClient(new WebViewClient(){
                    // Returning false lets the WebView load followed links itself rather than
                    // handing them to another app.
                    public boolean shouldOverrideUrlLoading(WebView view, String url){
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Removes and destroys the WebView from the latest openWebView call, on the UI thread.
     */
    public void removeWebView()
    {
        Log.v("TestWebView", "removeWebView");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                m_webLinearLayout.removeView(m_webView);
                m_webView.destroy();
            }
        });
    }

    /**
     * Returns the versionName, or null if the package lookup fails.
     */
    public String getAppVersion() {
        Log.i(TAG,"MainActivity.getAppVersion()----------------");
        PackageManager pInfo = getPackageManager();
        PackageInfo packInfo = null;
        String version = null;
        try {
            packInfo = pInfo.getPackageInfo(getPackageName(), 0);
            Log.i(TAG,"getAppVersion()  APPVERSION:"+packInfo.versionName);
            version = packInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    public boolean chooseChargeBySdk()
    {
        return false;


    }

    public void checkForUpdate()
    {

        _upUpdateVersionService.checkUpdate();
    }

    public void checkLoginInfo(){
    }


    // 登陆GameServer
    public int loginGameInfoMsg(int roleId, String roleName, int roleLevel, int zoneId, String zoneName, String zoneNum, int accountId, String areaName){

        return 0;
    }
    // 创建角色
    public int createRoleInfoMsg(int roleId, String roleName, int roleLevel, int zoneId, String zoneName, String zoneNum, int accountId, String areaName){
        return 0;
    }
    // 点击角色进入游戏
    public int accountInfoMsg(int roleId, String roleName, int roleLevel, int zoneId, String zoneName, String zoneNum, int accountId, String areaName){
        return 0;
    }
    // 用户升级
    public int RoleInfoMsg(String roleId, int roleLevel, String roleName, int zoneId, int vipLevel, String zoneName){
        return 0;
    }

    public int roleLevelInfoMsg(int roleId, String roleName, int roleLevel, int zoneId, String zoneName, String zoneNum, int accountId, String areaName){
        return 0;
    }

    public void checkResetResVer(String sver)
    {

    }

    /**
     * Free system memory as readable text from Formatter; "null" before mActivityManager is set in
     * onCreate.
     */
    public String getSystemAvaialbeMemorySize()
    {
        String ret;
        if (mActivityManager != null)
        {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            mActivityManager.getMemoryInfo(info);
            ret = Formatter.formatFileSize(this, info.availMem);
        }
        else
        {
            ret = "null";
        }
        return ret;
    }

    // 可用内存，单位 MB
    public int getSystemAvaialbeMemorySizeValue()
    {
        // Integer division by 1048576 (1024 x 1024) turns bytes into whole MB, so 3221225472 bytes
        // gives 3072. It reuses m_memoryInfo rather than allocating a new one.
        int ret;
        if (mActivityManager != null)
        {
            mActivityManager.getMemoryInfo(m_memoryInfo);
            ret = (int) (m_memoryInfo.availMem / 1048576);
        }
        else
        {
            ret = 0;
        }
        return ret;
    }

    // 本进程占用内存，单位 MB
    public int getUseMemorySizeValue()
    {
        // getTotalPss reports kilobytes, so dividing by 1024 gives MB: 204800 KB gives 200.
        Debug.getMemoryInfo(m_dm);
        return m_dm.getTotalPss() / 1024;
    }

    public void gotoROMSpaceingSetting()
    {
        startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
    }

    public void gotoWIFISetting()
    {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }


    /**
     * Unlike Md5, it narrows each char to its low byte instead of using the platform charset, so
     * the two match only for chars up to 255. "& 0xFF" does the same 0..255 lift as Md5's +256
     * step, and the full 32-char hex is always returned.
     */
    protected String getMD5String(String value)
    {
        MessageDigest  md= null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        char[] data = value.toCharArray();
        // 获得摘要
        byte[] ba = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            ba[i] = (byte) data[i];

        byte[] digest = md.digest(ba);

        StringBuffer digsb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            int v = digest[i] & 0xFF;

            if (v < 16) {
                digsb.append("0");
            }
            digsb.append(Integer.toHexString(v));
        }
        return digsb.toString();
    }

    ///copy文件
    public void copySo(String strSoPath) throws IOException
    {
        // Copies the given file to libs/libgame1.so and deletes the source. The next onCreate
        // promotes it to libgame.so before loading. An IOException in the read loop propagates to
        // the caller.
        File f2 = new File(strSoPath);
        if(f2.exists())
        {
            File tofiletemp = new File(SLibPath);
            if(!tofiletemp.exists())
            {
                tofiletemp.mkdir();
            }
            File toFile = new File(SLibPath+soFileName1);
            FileInputStream in = null;
            FileOutputStream out = null;
            int length=0;
            byte[] buffer = new byte[1024];

            in = new FileInputStream(f2);
            out = new FileOutputStream(toFile);

            while((length=in.read(buffer))>0)
            {

                out.write(buffer,0,length);//write success
            }

            try {
                in.close();
                out.close();
                if(f2.exists())
                {
                    f2.delete();
                }

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

    }


    /**
     * Default with no resources: every id gives "".
     */
    public String getResString(int id)
    {
        return "";
    }

    /**
     * Default returning -1 for every id.
     */
    public int getResId(int id)
    {
        return -1;
    }

    /**
     * False until the intro video has ended through doCGVideoEnd.
     */
    public boolean isCGEnd(){
        return m_CGEnd;
    }

}
