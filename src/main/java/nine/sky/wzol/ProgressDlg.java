package nine.sky.wzol;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDlg {
	private static ProgressDlg instance = null;
	private ProgressDialog progressDlg = null;
	private Context ctx = null;
	
	public static ProgressDlg getInstance(Context context)
	{
		if (instance == null || instance.ctx != context) 
		{
			instance = new ProgressDlg();
			instance.ctx = context;
		}
		return instance;
	}
	
	public void show(String title) {
		if (progressDlg == null) {
			progressDlg = new ProgressDialog(ctx);
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(false);
		}
		
		stop();
		progressDlg.setMessage(title);
		progressDlg.show();
	}	
	
	public void stop() {
		if(progressDlg != null && progressDlg.isShowing())
			progressDlg.cancel();
	}
}
