// Stand-in for the JPush SDK's cn.jpush.android.data.JPushLocalNotification: what a local
// notification shows and when (broadcastTime, epoch millis).
package cn.jpush.android.data;

public class JPushLocalNotification {
    private long builderId = 0;
    private String content = "";
    private String title = "";
    private long notificationId = 0;
    private long broadcastTime = 0;

    public void setBuilderId(long builderId) { this.builderId = builderId; }
    public long getBuilderId() { return builderId; }

    public void setContent(String content) { this.content = content; }
    public String getContent() { return content; }

    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }

    public void setNotificationId(long notificationId) { this.notificationId = notificationId; }
    public long getNotificationId() { return notificationId; }

    public void setBroadcastTime(long broadcastTime) { this.broadcastTime = broadcastTime; }
    public long getBroadcastTime() { return broadcastTime; }
}
