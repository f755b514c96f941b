/*
 * Holds one role event that the game fills through setters and passes to IUser.submitExtraData.
 * There are no getters, so toString is the only code in this class that reads the fields.
 */
package com.mirorix.sj.bean;

/**
 * Role data the game submits to the user plugin. dataType: 2 create role, 3 role login, 4 level up.
 */
public class UserExtraData {

    private int dataType;
    private String roleID;
    private String roleName;
    /**
     * Level is a String here, while PayParams keeps roleLevel as an int, so a caller filling both
     * from one value has to convert.
     */
    private String roleLevel;
    /**
     * serverID is an int although zoneID is a String. An unset serverID reads as 0, and so does an
     * unset dataType, which is none of the listed codes.
     */
    private int serverID;
    private String serverName;
    private String zoneID;
    private String zoneName;
    /**
     * Both times are free-form strings with no checked format or unit. Each stays null when never
     * set.
     */
    private String roleCreateTime;
    private String roleLevelUpTime;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setZoneID(String zoneID) {
        this.zoneID = zoneID;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleLevelUpTime(String roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    @Override
    public String toString() {
        return "UserExtraData{dataType=" + dataType
                + ", roleID=" + roleID
                + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel
                + ", serverID=" + serverID
                + ", serverName=" + serverName
                + ", zoneID=" + zoneID
                + ", zoneName=" + zoneName
                + ", roleCreateTime=" + roleCreateTime
                + ", roleLevelUpTime=" + roleLevelUpTime + "}";
    }
}
