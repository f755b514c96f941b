/*
 * Checks for a newer app version and installs it, moving between worker threads and the UI thread.
 * checkUpdate reads the version JSON on a background thread, records the charge flag and compares
 * versionCode with the installed one; only a strictly larger code posts showDownloadDialog to the
 * UI thread. That method shows an uncancellable progress dialog and starts a second thread that
 * downloads the apk through fetch, writes it to the file UpdateApkProvider serves and then starts
 * the installer on that provider's URI. fetch posts progress to the shared bar and text while it
 * reads, and a failed download only closes the dialog.
 */
package nine.sky.wzol;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reads the version file at updateAddr ({"versionCode", "versionName", "apk", "charge"}). A newer
 * versionCode than the installed one shows the download dialog, fetches the apk and asks the
 * system to install it. isCharge answers the file's charge switch, false until it has answered.
 */
public class UpdateVersionService {

    private static final String TAG = "UpdateVersionService";
    private final String updateAddr;
    private final MainActivity activity;
    /**
     * volatile because the checking thread writes it while the UI thread reads it through
     * isCharge.
     */
    private volatile boolean charge = false;
    /**
     * dialog, progressBar and progressText are set on the UI thread by showDownloadDialog before
     * the download thread starts, and the runnables posted later read them.
     */
    private AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView progressText;

    public UpdateVersionService(String updateAddr, MainActivity activity) {
        this.updateAddr = updateAddr;
        this.activity = activity;
    }

    public boolean isCharge() {
        return charge;
    }

    public void checkUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject version = new JSONObject(new String(fetch(updateAddr, false), "UTF-8"));
                    // optInt gives 0 for a missing charge, so only an explicit 1 turns it on; it
                    // is set before the version comparison, so it holds even when no update
                    // follows, and a failed fetch leaves it false.
                    charge = version.optInt("charge") == 1;
                    int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    final int newCode = version.getInt("versionCode");
                    Log.i(TAG, "installed " + current + ", offered " + newCode);
                    // Equal or older codes do nothing: installed 12 with 12 offered shows no
                    // dialog, 13 offered shows it.
                    if (newCode > current) {
                        final String name = version.optString("versionName");
                        // getString throws when apk is absent, which lands in the catch and skips
                        // the dialog.
                        final String apk = version.getString("apk");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDownloadDialog(name, apk);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "version check failed: " + e);
                }
            }
        }).start();
    }

    private void showDownloadDialog(String versionName, final String apkUrl) {
        // The layout and view ids come from MainActivity's lookup of its resource name constants.
        View view = View.inflate(activity, activity.getResId(MainActivity.RES_DOWNLOAD_DIALOG), null);
        progressBar = view.findViewById(activity.getResId(MainActivity.RES_UPDATE_PROGRESS));
        progressText = view.findViewById(activity.getResId(MainActivity.RES_UPDATE_TEXT));
        progressBar.setMax(100);
        progressText.setText("0%");
        dialog = new AlertDialog.Builder(activity).setTitle(versionName).setView(view).setCancelable(false).create();
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same file UpdateApkProvider opens, so the install URI below reaches
                    // exactly these bytes; a new download overwrites it.
                    File apk = new File(activity.getFilesDir(), UpdateApkProvider.APK);
                    FileOutputStream out = new FileOutputStream(apk);
                    // fetch returns the whole apk in memory, and only then is it written out.
                    out.write(fetch(apkUrl, true));
                    out.close();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            // The URI authority is the package name followed by .update, and the
                            // read grant lets the installer open it without the file being made
                            // public.
                            install.setDataAndType(Uri.parse("content://" + activity.getPackageName() + ".update/" + UpdateApkProvider.APK), UpdateApkProvider.APK_TYPE);
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(install);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "download failed: " + e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The five-second timeouts limit connecting and each single read, not the whole download; an
     * HTTP error status makes getInputStream throw, which the callers' catch blocks log.
     */
    private byte[] fetch(String address, boolean showProgress) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        int total = conn.getContentLength();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        int shownPercent = -1;
        while ((len = in.read(buf)) > 0) {
            bytes.write(buf, 0, len);
            // The long product avoids int overflow on large files: 4,000,000 of 8,000,000 bytes
            // gives 50. An unknown length (getContentLength gives -1) yields -1 for every chunk.
            final int percent = total > 0 ? (int) (bytes.size() * 100L / total) : -1;
            // Posting only on a change means at most one UI update per percentage step; with an
            // unknown length percent stays -1, equal to the starting shownPercent, so nothing is
            // posted.
            if (showProgress && percent != shownPercent) {
                shownPercent = percent;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(percent);
                        progressText.setText(percent + "%");
                    }
                });
            }
        }
        in.close();
        return bytes.toByteArray();
    }
}
