/*
 * Downloads the update APK for the owning UpdateManager into owner.apkDir and reports through
 * owner.handler: 1 after each read with owner.progress set, 2 on success, 3 on failure or any
 * exception, and 5 when external storage is not mounted. The owner's cancelled flag is checked
 * after each written chunk.
 */
package com.mivinex.pingke.statistics;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class ApkDownloadTask implements Runnable {
	ApkDownloadTask(UpdateManager owner) {
		this.owner = owner;
	}

	final UpdateManager owner;

	public void run() {
		try {

			URL url = new URL(owner.updateInfo.value);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();

			// 检查卡是否存在: the handler shows the tip, and nothing is written
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				owner.handler.sendEmptyMessage(5);
				return;
			}

			File file = new File(owner.apkDir);
			if (!file.exists()) {
				file.mkdirs();
			}

			owner.apkPath = owner.apkDir + owner.buildFileName();
			File apkFile = new File(owner.apkPath);
			if (apkFile.exists()) {
				apkFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(owner.apkPath);

			int count = 0;
			byte[] buffer = new byte[1024];
			do {

				int numread = is.read(buffer);
				// read returns -1 at the end of the stream, so only positive counts are added; for
				// example, 512 of 2048 bytes gives progress 25, and an unknown length of -1 keeps
				// it at 0.
				count += numread > 0 ? numread : 0;
				// 计算进度条的比例 (0 while the length is unknown, -1)
				owner.progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
				// 更新进度
				owner.handler.sendEmptyMessage(1);
				// The final read has already sent a progress message, so with a known length the
				// bar reaches 100 before the dialog is dismissed.
				if (numread <= 0) {

					// 下载完成
					owner.dismissDialog();
					break;
				}
				// 写入文件
				fos.write(buffer, 0, numread);
			} while (!owner.cancelled); // 点击取消就停止下载.

			fos.close();
			is.close();

			// without a length, reaching the end of the stream uncancelled is success
			if (length == count || (length < 0 && !owner.cancelled)) {

				// 下载成功
				owner.handler.sendEmptyMessage(2);
			} else {

				// 下载失败
				if (!owner.cancelled) {
					// Failure means the stream ended short of a known length, for example 1500 of
					// 2048 bytes; a cancelled download also ends short but reports nothing.
					owner.handler.sendEmptyMessage(3);
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			owner.handler.sendEmptyMessage(3);
		} catch (IOException e) {
			e.printStackTrace();
			owner.handler.sendEmptyMessage(3);
		} catch (Exception e) {
			e.printStackTrace();
			owner.handler.sendEmptyMessage(3);
		} finally {
			// Reset on every exit so that the next run starts uncancelled.
			owner.cancelled = false;
		}
	}
}
