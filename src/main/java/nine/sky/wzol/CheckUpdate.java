/*
 * Runs an update check on the stored MainActivity only when one is set and checking is enabled.
 */
package nine.sky.wzol;

public class CheckUpdate {

    public static MainActivity _activity = null;
    public static boolean _check = true;

    public static void checkFroUpdate() {
        if (_activity != null && _check) {
            _activity.checkForUpdate();
        }
    }
}
