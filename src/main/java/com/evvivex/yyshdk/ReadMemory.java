/*
 * Shows a toast when the device's free memory is at or below a minimum in megabytes.
 * CheckMemoryState reads availMem from ActivityManager.MemoryInfo, compares it in whole megabytes
 * and formats the byte count for the message.
 */
package com.evvivex.yyshdk;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;
import android.widget.Toast;

public class ReadMemory {
	private long getAvailMemoryB(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	private long getAvailMemoryMB(long avail_mem_size) {
		// Two 10-bit shifts divide by 1024 twice and truncate: 104,857,599 bytes gives 99 MB.
		return (avail_mem_size >> 10 >> 10);
	}

	private String getAvailMemoryStr(Context context, long avail_mem_size) {
		return Formatter.formatFileSize(context, avail_mem_size);
	}

	/**
	 * Scales by whole 1024 steps and truncates: 3,000,000 bytes becomes 2929 KB, then 2 MB.
	 */
	private String getAvailMemoryStr(long size) {
		String strSize = "B";
		if (size >= 1024) {
			strSize = "KB";
			size = size >> 10;
			if (size >= 1024) {
				strSize = "MB";
				size = size >> 10;
			}
		}
		return Long.toString(size) + strSize;
	}

	public void CheckMemoryState(Context context, float min_mem_needed) {
		long avail_mem_size = getAvailMemoryB(context);
		long avail_mem_size_mb = getAvailMemoryMB(avail_mem_size);
		if (avail_mem_size_mb <= min_mem_needed) {

			String avail_mem_str = getAvailMemoryStr(avail_mem_size);

			String show_text = "您当前可用内存" + avail_mem_str + "低于游戏最低要求"
					+ Float.toString(min_mem_needed) + "M，可能引起闪退花屏等现象，建议您清理内存后再继续游戏！";

			Toast.makeText(context, show_text, Toast.LENGTH_SHORT).show();
		}

	}

}
