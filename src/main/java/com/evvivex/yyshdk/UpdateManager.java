/*
 * Offers a game update in a two-button dialog, and if the user accepts, downloads the APK at the
 * URL set through SetApkUrl on a new background thread into app-specific external storage. The
 * thread reports percent progress, completion or failure to a handler on the main looper, which
 * alone touches the progress dialog and, on completion, hands the file to the package installer.
 * The cancel button and the download thread share the volatile interceptFlag. SetApkUrl must be
 * called before the user taps download, because the thread reads apkUrl only when it runs.
 */
package com.evvivex.yyshdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
	/**
	 * Codes for mHandler's messages: only DOWN_UPDATE carries data, the percent in arg1.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private Context mContext;
	private String apkUrl = "";
	private File apkFile;

	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mTextPer;
	// set by the cancel button; the download thread stops at its next read
	private volatile boolean interceptFlag = false;

	/**
	 * Bound to the main looper so the worker thread's messages update views on the UI thread;
	 * DOWN_ERROR only closes the dialog and starts no installer.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(msg.arg1);
				mTextPer.setText(msg.arg1 + "%");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
		// app-specific external storage, readable by the package installer
		apkFile = new File(context.getExternalFilesDir(null), "update.apk");
	}

	/**
	 * With the default empty string, new URL throws MalformedURLException, an IOException, so the
	 * download ends in DOWN_ERROR.
	 */
	public void SetApkUrl(String url) {
		apkUrl = url;
	}

	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("有新版本的游戏，建议您下载更新！");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * mProgress and mTextPer are assigned here, before the thread starts, because the handler
	 * writes to them on the first progress message.
	 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = v.findViewById(R.id.progress);
		mTextPer = v.findViewById(R.id.textPer);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载更新");
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The loop sees the flag before its next read; as the flag is then true, no
				// DOWN_OVER is sent and the installer never starts.
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();

		new Thread(mdownApkRunnable).start();
	}

	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl)
						.openConnection();
				// -1 when the server sends no length; then no progress messages are sent at all.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				long count = 0;
				byte[] buf = new byte[4096];
				int numread;
				// The flag is checked before each read, so a read that is already blocked finishes
				// before a cancel takes effect.
				while (!interceptFlag && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// count is a long so count * 100 cannot overflow; e.g. 25000 of 50000
						// bytes gives 2500000 / 50000 = 50.
						mHandler.obtainMessage(DOWN_UPDATE,
								(int) (count * 100 / length), 0).sendToTarget();
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				if (!interceptFlag) {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	};

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The installer is given a file Uri pointing straight at apkFile.
		i.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
