/*
 * Decides whether a running service or process matches a blocklist downloaded as XML.
 * checkGameHack first calls checkHackList, which fetches the URL and hands the stream to
 * parserHackXml to fill two static collections: process names and fragments of application labels.
 * Once both collections exist, every later instance reuses them. The method then walks running
 * services and running app processes. It returns true on an exact process-name match, or when the
 * label of the owning uid contains any listed fragment.
 */
package nine.sky.wzol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

import org.xmlpull.v1.XmlPullParser;

public class GameHackCheck {

	Context _context;
	//xml 从远程获取的进程名字
	private static HashSet<String> _processHack = null;
	//xml 从远程获取的app名字
	private static ArrayList<String> _nameHack	= null;
	
	public GameHackCheck(Context context){
		_context = context;
	}

	//从远程更新hack列表
	private void checkHackList(String filePath) {
		// Both lists are static, so once a parse has created them no further download happens,
		// even for a different URL.
		if(_processHack != null && _nameHack != null)
			return ;
		try {
			URL url = new URL(filePath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			InputStream in = conn.getInputStream();
			this.parserHackXml(in);
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parserHackXml(InputStream in) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// The lists are created at START_DOCUMENT, so a failed connection leaves them
					// null and checkGameHack returns false; a failure partway through parsing
					// keeps whatever entries were already read.
					_processHack = new HashSet<String>();
					_nameHack = new ArrayList<String>();
					break;
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (tag.equalsIgnoreCase("processName")) {
						// Trimming the element text means surrounding whitespace in the XML does
						// not break the exact set lookup.
						String processName = parser.nextText().trim();
						_processHack.add(processName);
					}else if (tag.equalsIgnoreCase("appName")) {
						String appName = parser.nextText().trim();
						_nameHack.add(appName);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean checkGameHack(String filePath){
		checkHackList(filePath);
		if(_processHack == null || _nameHack == null)
			return false;
		
		ActivityManager aManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 running services are inspected.
		List<ActivityManager.RunningServiceInfo> servicesList = aManager.getRunningServices(100);
		for(ListIterator<ActivityManager.RunningServiceInfo> iter = servicesList.listIterator(); iter.hasNext();){
			ActivityManager.RunningServiceInfo  siInfo = iter.next();    
	         if(siInfo.process != null){     
	            if(_processHack.contains(siInfo.process))     //进程和app名称比较
	            	return true;          
	            String strAppName = getAppName(siInfo.uid);  
	            if(isContains(_nameHack , strAppName))
	            	return true;
	        }
		}
		List<ActivityManager.RunningAppProcessInfo> appList = aManager.getRunningAppProcesses();
		for (ListIterator<ActivityManager.RunningAppProcessInfo> iter = appList.listIterator(); iter.hasNext();) {
			ActivityManager.RunningAppProcessInfo pInfo = iter.next();
			if (pInfo.processName != null) { 
				if (_processHack.contains(pInfo.processName)) // 进程
					return true;
				String strAppName = getAppName(pInfo.uid); // 应用名称
				if (isContains(_nameHack, strAppName)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
     * 获取应用程序名
     */
    protected String getAppName(int uid) {
        // Starts empty, so a lookup that throws NameNotFoundException yields an empty label;
        // isContains matches that only against an empty fragment.
        String appName = "";
        PackageManager pm = _context.getPackageManager();
        try {
            String packageName = pm.getNameForUid(uid);
            appName = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES
			| PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) { 
            e.printStackTrace();
        }
        return appName;
    }
	
    /**
     * 比较
     */
	protected boolean isContains(ArrayList<String> nameHack, String strAppName) {
		if (strAppName != null) {
			for (ListIterator<String> itor = nameHack.listIterator(); itor
					.hasNext();) {
				// Substring match: a fragment matches any label that contains it, for example
				// "Tool" matches the label "My Tool Box".
				if (strAppName.contains(itor.next())) { // 包含
					return true;
				}
			}
		}
		return false;
	}

}
