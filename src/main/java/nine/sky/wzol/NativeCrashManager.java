package nine.sky.wzol;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.Date;

import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public class NativeCrashManager {

	static String FILES_PATH = "/mnt/sdcard/log";

	static String TAG = "crash_info";
	static Activity mainact = null;
	static int UPLOAD_MAX_SIZE = 3;
	static String URL = "dumps.example";
	static int PORT = 10032;// FTP服务器的端口号

	static String FTP_USERNAME = "ftp_user";
	static String FTP_PASSWORD = "";

	public static String createLogFile(String mfilename) {
		Date mydate = new Date();
		String filename = null;

		try {
			PackageInfo pi = mainact.getPackageManager().getPackageInfo(
					mainact.getPackageName(), 0);

			TelephonyManager telephonyManager = (TelephonyManager) mainact
					.getSystemService(Context.TELEPHONY_SERVICE);
			String dumpFileNameNoEx = getFileNameNoEx(mfilename);

			filename = FILES_PATH + "/" + dumpFileNameNoEx + ".faketrace";

			BufferedWriter bufferWriter = new BufferedWriter(new FileWriter(
					filename));
			bufferWriter.write("\nPackage: " + pi.packageName);
			bufferWriter.write("\nVersion Code: " + pi.versionCode);
			bufferWriter.write("\nVersion Name: " + pi.versionName);
			bufferWriter.write("\nDeviceId(IMEI): "
					+ telephonyManager.getDeviceId());
			bufferWriter.write("\nDeviceSoftwareVersion:"
					+ telephonyManager.getDeviceSoftwareVersion());

			String bt = "\nProduct: " + Build.PRODUCT;
			bt += "" + Build.CPU_ABI;
			bt += "\nTAGS: " + Build.TAGS;
			bt += "\nVERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
			bt += "\nMODEL: " + Build.MODEL;
			bt += "\nSDK: " + Build.VERSION.SDK;
			bt += "\nVERSION.RELEASE: " + Build.VERSION.RELEASE;
			bt += "\nDEVICE: " + Build.DEVICE;
			bt += "\nDISPLAY: " + Build.DISPLAY;
			bt += "\nBRAND: " + Build.BRAND;
			bt += "\nBOARD: " + Build.BOARD;
			bt += "\nFINGERPRINT: " + Build.FINGERPRINT;
			bt += "" + Build.ID;
			bt += "\nMANUFACTURER: " + Build.MANUFACTURER;
			bt += "\nUSER: " + Build.USER;
			bufferWriter.write(bt);
			bufferWriter.write("\nDate: " + mydate + "\n");
			bufferWriter.write("\n");
			bufferWriter.write("MinidumpContainer");

			bufferWriter.flush();
			bufferWriter.close();

			return dumpFileNameNoEx + ".faketrace";
		} catch (Exception e) {
		}
		return null;
	}

	public static boolean deleteFile(String path, String fileName) {
		boolean status;
		status = false;

		File file = new File(path + "/" + fileName);
		if (file != null && file.exists() && !file.isDirectory()) {
			file.delete();
			status = true;
		}

		return status;
	}

	public static void ftpUpload(Activity act, final String dumpFileName,final String fileName) {


		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					TelephonyManager telephonyManager = (TelephonyManager) mainact
							.getSystemService(Context.TELEPHONY_SERVICE);
					String imei = telephonyManager.getDeviceId();


                    FTPSClient ftp = new FTPSClient(false);

					// 设置FTP服务器
					String host = URL;
					// 设置FTP服务器的端口号
					int port = PORT;
					// 设置FTP服务器的登录用户名
					String username = FTP_USERNAME;
					// 设置FTP服务器的登录密码
					String password = FTP_PASSWORD;

					boolean b_connected = false;
					ftp.connect(host, port);
					b_connected = ftp.login(username, password);

					int reply = ftp.getReplyCode();
					if (b_connected && FTPReply.isPositiveCompletion(reply)) {
						String serverPath = "";
						ftp.makeDirectory(serverPath);

                        ftp.setFileType(FTPSClient.BINARY_FILE_TYPE);

						// 进入到上传目录
						ftp.changeWorkingDirectory(serverPath);
						ftp.setControlEncoding("UTF-8");
						ftp.enterLocalPassiveMode();

						{
							FileInputStream in = new FileInputStream(FILES_PATH
									+ "/" + dumpFileName);
							ftp.storeFile(imei + "-" + dumpFileName, in);
							in.close();
						}

						{
							FileInputStream in = new FileInputStream(FILES_PATH
									+ "/" + fileName);
							ftp.storeFile(imei + "-" + fileName, in);
							in.close();
						}

					}

					ftp.logout();
					ftp.disconnect();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					deleteFile(FILES_PATH, fileName);
					deleteFile(FILES_PATH, dumpFileName);
				}
			}
		};
		thread.start();
	}

	public static String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	public static void handleDumpFiles(Activity act, String path) {
		setMainActivity(act);
		setPath(path);
		String[] filenames = searchForDumpFiles();
		int upload_count = 0;
		for (String fileName : filenames) {
			String dumpFileName = createLogFile(fileName);
			if (dumpFileName != null) {
				ftpUpload(act, fileName, dumpFileName);
				upload_count++;
			}
			if (upload_count >= UPLOAD_MAX_SIZE) {
				break;
			}
		}
	}

	/**
	 * Lists the files in the dump directory, creating it if needed
	 * 
	 * @return array of found file names
	 */
	private static String[] searchForDumpFiles() {

		String[] filteredFiles = null;
		if (FILES_PATH != null) {
			File dir = new File(FILES_PATH + "/");
			if (dir.mkdir() || dir.exists()) {
				{
					final String suffix = "";
					filteredFiles = dir.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return name.endsWith(suffix);
						}
					});
				}
			} else {
				filteredFiles = new String[0];
			}

		} else {
			Log.d(TAG, "Can't search for exception as file path is null.");
			filteredFiles = new String[0];
		}

		return filteredFiles;
	}

	public static void setMainActivity(Activity act) {
		mainact = act;
	}

	public static void setPath(String s) {
		FILES_PATH = s;
	}

}
