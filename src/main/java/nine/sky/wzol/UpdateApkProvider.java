/*
 * A content provider whose only working call is openFile: every URI, whatever its path, opens
 * update.apk in the app's files directory read-only, and getType always reports the apk MIME type,
 * so an installer handed the URI can read the file. Query, insert, delete and update do nothing
 * and return null or 0.
 */
package nine.sky.wzol;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the apk that UpdateVersionService downloaded, read-only, to the installer it hands
 * the content URI to.
 */
public class UpdateApkProvider extends ContentProvider {

    /**
     * Shared with UpdateVersionService, which writes the download under this name and uses it as
     * the path of the install URI.
     */
    static final String APK = "update.apk";
    static final String APK_TYPE = "application/vnd.android.package-archive";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The uri and mode are ignored; a file that is not there surfaces as FileNotFoundException
        // from ParcelFileDescriptor.open.
        return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), APK), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return APK_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
