/*
 * Plays a bundled video full screen with no title bar, sized to the display. onCreate stores the
 * display's pixel width and height in MyVideoView's static fields before playback, and that view's
 * onMeasure reads them. The URI points at the raw resource; the path field only decides whether
 * playback starts.
 */
package nine.sky.wzol;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import me.pelvolor.wzol_lib.R;

public class MyVideoActivity extends Activity implements android.media.MediaPlayer.OnCompletionListener {

    private MyVideoView mVideoView;
    private String path = "/sdcard/main.mp4";

    @Override
    public void onCompletion(MediaPlayer mp) {
        System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVideoView = new MyVideoView(this, null);
        setContentView(mVideoView);
        mVideoView.setOnCompletionListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        // 取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        MyVideoView.WIDTH = dm.widthPixels;
        MyVideoView.HEIGHT = dm.heightPixels;


        if (path == "") {
            // Tell the user to provide a media file URL.
            Toast.makeText(
                    MyVideoActivity.this,
                    "Please edit VideoViewDemo Activity, "
                            + "and set path variable to your media file URL/path",
                    Toast.LENGTH_LONG).show();

        } else {
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.main); // 加载本地资源
            mVideoView.setVideoURI(uri);
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ending the activity ends the whole process, so nothing of the app keeps running after
        // the video screen closes.
        System.exit(0);
    }
}
