// Stand-in helper for the native game (stubs/native/game.c in libgame.so): reads its call log and
// sets the role the game would report. Load libgame first (MainActivity does).
package nativegame;

public class GameStub {
    /** Every WzolJni native call so far, one "name(arg,arg)" a line. */
    public static native String calls();

    public static native void clearCalls();

    /** What getRoleID/getRoleName/getZoneId/getServerId answer from now on. */
    public static native void setRole(int roleId, String roleName, int zoneId, int serverId);
}
