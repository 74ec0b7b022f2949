/*
 * Runs resumable HTTP file downloads in an Android service and reports their progress to clients
 * that register callbacks through the bound binder. onStartCommand takes a requested task and
 * checks it against its database record and any file already on disk. It then either reports the
 * task finished or queues a DownloadRunnable on the shared thread pool. Each runnable streams the
 * remaining bytes with a Range request, checks the MD5, saves the task, and posts start, done or
 * fail messages (what 0, 1, 2) to MessageHandler, which notifies callbacks, updates the database
 * and stops the service once the in-memory queue is empty. Queued tasks are keyed by URL,
 * callbacks by task id.
 */
package com.mivinex.pingke.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.Md5Utils;
import com.mivinex.pingke.common.util.ThreadPoolManager;
import com.mivinex.pingke.database.DownloadTable;
import com.mivinex.pingke.model.type.DownLoadStatus;
import com.mivinex.pingke.model.vo.BaseDownloadTask;
import com.mivinex.pingke.model.vo.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载服务
 */
public class DownloadTaskService extends Service {
	/**
	 * Directory built from AppPaths.styleDir; each downloaded file in it is named from its URL.
	 * Created in onCreate and recreated in onStartCommand if it has gone.
	 */
	private File cacheDir = null;
	/**
	 * Created in onCreate, so its messages are handled on the thread that created the service, not
	 * on the pool or timer threads that send them.
	 */
	private MessageHandler handler = null;
	/**
	 * Tasks being downloaded, keyed by URL. An entry here makes getStatus report DOWNLOADING and
	 * makes a repeat start request schedule a stall check instead of a new download.
	 */
	private ConcurrentHashMap<String, DownloadTask> downloadTasks = null;
	/**
	 * Progress listeners keyed by task id, not by URL. Filled by setCallback and emptied in
	 * onUnbind.
	 */
	private ConcurrentHashMap<String, EventReporter> callbacks = null;
	private DownloadTable taskDatabase = null;
	/**
	 * Handed to every client in onBind; its methods read the same maps and table as the service.
	 */
	private final TaskBinder binder = new TaskBinder();

	/**
	 * 获取文件大小
	 */
	private int getContentLength(String url) throws Exception {
		// Returns the length the server reports for a plain GET, or -1 when none is given.
		// DownloadRunnable only logs this value.
		int length = 0;
		HttpURLConnection urlConnection = null;

		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setRequestMethod("GET");

			length = urlConnection.getContentLength();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown as one generic exception so the caller's catch sends the
			// failure message; the connection is still closed in finally.
			throw new Exception("get content length fail.");
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return length;
	}

	/**
	 * 服务接口
	 */
	private class TaskBinder extends Binder implements DownloadTaskApi {
		/**
		 * 获取下载状态
		 */
		@Override
		public DownLoadStatus getStatus(String id) {
			// ERROR is what remains for an empty id, for a URL with no database record, and for a
			// record that is neither FINISH nor STOP when its file does not verify.
			DownLoadStatus status = DownLoadStatus.ERROR;

			if (!TextUtils.isEmpty(id)) {
				// 下载队列中
				if (downloadTasks.get(id) != null) {
					return DownLoadStatus.DOWNLOADING;
				}

				File file = null;
				// The id is looked up as a URL, the same key onStartCommand uses for the queue and
				// the table.
				DownloadTask task = taskDatabase.queryByUrl(id);
				if (task != null) {
					file = new File(cacheDir, CommonUtils.getFileName(task.url));

					try {
						// A file whose hash is contained in the stored md5 string counts as
						// complete whatever status was saved, and the record is promoted to
						// FINISH.
						if (file.exists()
								&& (task.md5 != null && task.md5
										.contains(Md5Utils.computeMd5(file)))) {
							// 更新数据库状态
							taskDatabase.updateStatus(task.url,
									DownLoadStatus.FINISH.ordinal());
							return DownLoadStatus.FINISH;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// 任务结束
					if (task.status == DownLoadStatus.FINISH.ordinal()) {
						try {
							// 文件存在
							if (file.exists()
									&& (task.md5 != null && task.md5
											.contains(Md5Utils
													.computeMd5(file)))) {
								status = DownLoadStatus.FINISH;
							} else {
								status = DownLoadStatus.DELETE;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// 文件停止状态
					else if (task.status == DownLoadStatus.STOP.ordinal()) {
						// STOP is written by onDestroy, by onStartCommand for a partial file and
						// by downloadFile after a hash mismatch.
						status = DownLoadStatus.STOP;
					}
				}
			}

			return status;
		}

		@Override
		public void setCallback(String id, EventReporter callback)
				throws Exception {
			Logger.info("berry", "DownloadTask$setCallback, id : " + id
					+ ", callback : " + callback);

			// 参数校验
			if (TextUtils.isEmpty(id)) {
				throw new IllegalArgumentException("id can't be null.");
			}

			// A null callback unregisters the id, so one call both adds and removes a listener;
			// ConcurrentHashMap would reject a null value.
			if (callbacks != null) {
				if (callback != null) {
					callbacks.put(id, callback);
				} else {
					callbacks.remove(id);
				}
			}

		}
	}

	/**
	 * 执行单个下载任务
	 */
	private class DownloadRunnable implements Runnable {
		/**
		 * The same DownloadTask object that onStartCommand put in downloadTasks. Progress written
		 * to it is therefore seen by getStatus, by a TimeoutTask and by onDestroy.
		 */
		private DownloadTask task = null;

		public DownloadRunnable(DownloadTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			try {
				// Same directory as cacheDir, so the name derived from the URL points at the file
				// that onStartCommand measured.
				File file = new File(AppPaths.styleDir,
						CommonUtils.getFileName(task.url));
				if (!file.exists()) {
					file.createNewFile();
				}

				// getContentLength runs here only for the log, but if it fails the task goes down
				// the failure path before any bytes are read.
				Logger.info(
						"berry",
						"DownloadTaskService->DownloadRunnable, url : "
								+ task.url + ", content length : "
								+ getContentLength(task.url));

				// 发送下载开始消息
				sendTaskMessage(0, task);

				// downloadFile appends from task.downloadSize, so a task queued with an offset
				// resumes rather than restarts.
				boolean result = downloadFile(task, file);
				// A false result sends no completion; on a hash mismatch or a short transfer
				// downloadFile has already sent the failure message.
				if (result) {
					// 发送下载完成消息
					sendTaskMessage(1, task);
				}
			} catch (Exception e) {
				// Any exception ends here as a failure message, including one thrown from
				// downloadFile's cleanup.
				e.printStackTrace();

				// 发送下载失败消息
				sendTaskMessage(2, task);
			}
		}
	}

	/**
	 * 处理下载开始、完成、失败消息
	 */
	@SuppressLint("HandlerLeak")
	final class MessageHandler extends Handler {
		public MessageHandler(DownloadTaskService aService) {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// An empty queue stops the service before the message is read, so messages for tasks
			// already removed are dropped.
			if (downloadTasks.size() == 0) {
				stopSelf();
			} else {
				DownloadTask doneTask = (DownloadTask) msg.getData()
						.getSerializable("task");
				if (doneTask != null) {
					Logger.info(
							"berry",
							"DownloadTaskService->MyHandler, mTaskQueue size : "
									+ downloadTasks.size());

					// what is the code passed to sendTaskMessage: 0 start, 1 done, 2 fail.
					switch (msg.what) {
					// 下载开始
					case 0:
						// The DOWNLOADING status is saved only when a callback is registered for
						// the task id.
						EventReporter callback = callbacks.get(doneTask.id);
						if (callback != null) {
							callback.sendCount(doneTask.url, doneTask.rId);

							// 更新数据库状态
							doneTask.status = DownLoadStatus.DOWNLOADING
									.ordinal();
							taskDatabase.replace(doneTask);
						}
						break;
					// 下载完成
					case 1:
						// downloadFile has already saved the FINISH status and local path, so this
						// case only notifies and dequeues.
						callback = callbacks.get(doneTask.id);
						if (callback != null) {
							callback.sendNamed(doneTask.url, doneTask.rId,
									doneTask.localPath);
						}

						// Removed by URL, the key onStartCommand used. The service stops itself
						// once nothing is left.
						downloadTasks.remove(doneTask.url);
						if (downloadTasks.size() == 0) {
							stopSelf();
						}
						break;
					// 下载失败
					case 2:
						// Without a callback the table keeps the status last saved, such as STOP
						// after a hash mismatch. With one, that status is overwritten with ERROR.
						callback = callbacks.get(doneTask.id);
						if (callback != null) {
							callback.sendPeriodicNamed(doneTask.url,
									doneTask.rId, doneTask.localPath);

							// 更新数据库状态
							doneTask.status = DownLoadStatus.ERROR.ordinal();
							taskDatabase.replace(doneTask);
						}

						// A failed or stalled task leaves the queue, so the next start request for
						// its URL goes through the database path in onStartCommand again.
						downloadTasks.remove(doneTask.url);
						if (downloadTasks.size() == 0) {
							stopSelf();
						}
						break;
					default:
						break;
					}
				}
			}
		}

	}

	/**
	 * 下载检测，10秒后检测下载进度
	 */
	private void scheduleTimeoutCheck(final int threshold,
			final DownloadTask task) {
		// A non-daemon timer fires once after 10 000 ms. The timer is passed to TimeoutTask so the
		// task can purge it when it runs.
		final Timer timer = new Timer(false);
		timer.schedule(new TimeoutTask(this, threshold, task, timer), 1000 * 10);
	}

	/**
	 * 发送消息更新界面
	 */
	final void sendTaskMessage(int what, DownloadTask task) {
		// Called from pool and timer threads. The task travels as a Serializable under "task" in
		// the message Bundle, which MessageHandler reads back.
		Message msg = new Message();
		msg.what = what;

		Bundle bundle = new Bundle();
		bundle.putSerializable("task", task);
		msg.setData(bundle);

		handler.sendMessage(msg);
	}

	/**
	 * 下载文件
	 */
	public boolean downloadFile(DownloadTask task, File file) throws Exception {
		Logger.info("berry", "DownloadTaskService->downloadFile, task : "
				+ task.toString());
		// true only when the byte count reaches the expected total and the hash matches. On a
		// short transfer or a hash mismatch, the failure message has already been sent when false
		// is returned.
		boolean result = false;
		int percentage = 0;
		// Resumes from the offset saved in the task; the bytes already on disk are kept because
		// the file is opened for appending.
		long downloadSize = task.downloadSize;
		int totalSize = 0;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		HttpURLConnection connection = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			request.setURI(new URI(task.url));

			// 断点续传
			request.addHeader("Range", "bytes=" + task.downloadSize + "-");

			HttpResponse response = httpClient.execute(request);
			// Only 206 Partial Content is accepted, even at offset 0. The exception is caught
			// below with totalSize still 0, so the finally block goes on to the hash check.
			if (response.getStatusLine().getStatusCode() != 206) {
				throw new Exception("request resource from server fail.");
			}
			inputStream = response.getEntity().getContent();

			// Full size = saved offset + remaining length from the response, e.g. 1000 + 9000 =
			// 10000.
			totalSize = (int) (task.downloadSize + response.getEntity().getContentLength());

			Logger.info("berry",
					"DownloadTaskService->downloadFile, content length : "
							+ totalSize);

			outputStream = new FileOutputStream(file, true);
			byte[] buffer = new byte[1024 * 4];
			int readSize = -1;
			int neededPercentage = 0;

			while ((readSize = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, readSize);
				downloadSize += readSize;
				// With 5000 of 10000 bytes: (int)(5000 * 100) / 10000 = 50.
				percentage = (int) (downloadSize * 100) / totalSize;

				// 保存下载进度
				task.downloadSize = downloadSize;

				// Reports at most once per whole percent: neededPercentage holds the last value
				// sent, so a second read still at 50 sends nothing.
				if ((percentage - neededPercentage) >= 1) {
					if ((callbacks != null)
							&& (callbacks.get(task.id) != null)) {
						callbacks.get(task.id).sendPeriodic(task.url,
								task.rId, percentage);
					}

					neededPercentage = percentage;
				}
			}
		} catch (Exception e) {
			// Network and write errors are swallowed here; the finally block decides success or
			// failure from the byte count.
			e.printStackTrace();
		} finally {
			// 保存下载进度
			task.downloadSize = downloadSize;
			Logger.info("berry", "DownloadTaskService-downloadFile, url : "
					+ task.url + ", totalSize : " + downloadSize
					+ ", updateTotalSize : " + totalSize);
			// Reaching the total means the transfer ran to its end; only the MD5 then decides
			// between FINISH and a restart from zero.
			if (downloadSize >= totalSize) {
				// 文件MD5比较
				if ((task.md5 != null)
						&& (task.md5.contains(Md5Utils.computeMd5(file)))) {
					result = true;

					task.status = DownLoadStatus.FINISH.ordinal();
				} else {
					// 删除无意义的文件 下次重新下载
					file.delete();
					// The offset is reset along with the deleted file, so the next attempt
					// requests bytes=0-.
					task.downloadSize = 0;
					task.status = DownLoadStatus.STOP.ordinal();

					sendTaskMessage(2, task);
				}
			} else {
				// 传输中断, 保留已下载部分, 通知下载失败
				sendTaskMessage(2, task);
			}

			// Whatever the outcome, the task with its new offset, status and path is written back
			// to the table.
			task.editTime = System.currentTimeMillis();
			task.localPath = file.getAbsolutePath();

			taskDatabase.replace(task);

			if (connection != null) {
				connection.disconnect();
			}

			if (inputStream != null) {
				inputStream.close();
			}

			if (outputStream != null) {
				outputStream.close();
			}
		}

		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.info("berry", "DownloadTaskService->onBind");
		// Every client gets the same binder; callbacks registered through it are cleared again in
		// onUnbind.
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.info("berry", "DownloadTaskService->onCreate.");

		// onStartCommand, getStatus and MessageHandler use these maps, the table and the handler
		// without null checks, so they are built here first.
		downloadTasks = new ConcurrentHashMap<String, DownloadTask>();
		callbacks = new ConcurrentHashMap<String, EventReporter>();
		taskDatabase = new DownloadTable(getApplicationContext());
		cacheDir = new File(AppPaths.styleDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		handler = new MessageHandler(this);
	}

	@Override
	public void onDestroy() {
		Logger.debug("berry", "downloadtask onDestroy");
		super.onDestroy();

		if (downloadTasks != null) {
			// Tasks still queued at shutdown are saved as STOP, so getStatus and a later start
			// request treat them as partial downloads.
			for (Map.Entry<String, DownloadTask> entry : downloadTasks.entrySet()) {
				DownloadTask task = entry.getValue();
				if (task != null) {
					task.status = DownLoadStatus.STOP.ordinal();
					taskDatabase.replace(task);
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info("berry", "DownloadTask->onStartCommand.");
		
		// The directory may have been deleted while the service ran; it is recreated before any
		// file path is built.
		if(cacheDir != null) {
			if(!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
		
		if (intent != null) {
			// Null intents and intents without a base_task extra are ignored.
			if (intent.hasExtra("base_task")) {
				BaseDownloadTask task = (BaseDownloadTask) intent
						.getSerializableExtra("base_task");
				Logger.info("berry", "DownloadTask->onStartCommand, url : "
						+ task.url + ", position : " + task.rId);
				// Both url and md5 are required: the URL is the queue and table key, and the md5
				// decides completeness.
				if (!TextUtils.isEmpty(task.url)
						&& !TextUtils.isEmpty(task.md5)) {
					// A URL not in the queue is checked against its database record; one already
					// queued only gets a stall check in the else branch below.
					if (downloadTasks.get(task.url) == null) {
						DownloadTask downloadTask = taskDatabase
								.queryByUrl(task.url);
						Logger.info("berry",
								"DownloadTask->onStartCommand, task : "
										+ downloadTask);

						// 数据库不存在此记录
						if (downloadTask == null) {
							// No record yet: the state is rebuilt from the file on disk before
							// inserting.
							File file = new File(cacheDir,
									CommonUtils.getFileName(task.url));

							long now = System.currentTimeMillis();

							downloadTask = new DownloadTask();
							downloadTask.rId = task.rId;
							downloadTask.createTime = now;
							downloadTask.downloadSize = 0;
							downloadTask.editTime = now;
							// ERROR is only the starting value. The branches below set FINISH or
							// STOP, or insert it unchanged for a fresh download.
							downloadTask.status = DownLoadStatus.ERROR
									.ordinal();
							downloadTask.url = task.url;
							downloadTask.md5 = task.md5;
							downloadTask.id = task.id;
							downloadTask.localPath = file.getAbsolutePath();

							try {
								if (file.exists()) {
									// An existing partial file sets the resume offset to its
									// length, e.g. 3000 bytes on disk gives a Range of
									// bytes=3000-.
									downloadTask.downloadSize = file.length();

									// 文件下载完整
									if (task.md5 != null
											&& task.md5.contains(Md5Utils
													.computeMd5(file))) {
										// A verified file is recorded as FINISH and reported
										// without downloading.
										downloadTask.status = DownLoadStatus.FINISH
												.ordinal();

										// 插入记录到数据库
										taskDatabase
												.insert(taskDatabase
														.toContentValues(downloadTask));

										EventReporter callback = callbacks
												.get(downloadTask.id);
										if (callback != null) {
											callback.sendNamed(
													downloadTask.url,
													downloadTask.rId,
													downloadTask.localPath);
										}
									}
									// 不完整
									else {
										downloadTask.status = DownLoadStatus.STOP
												.ordinal();
										// 插入记录到数据库
										taskDatabase
												.insert(taskDatabase
														.toContentValues(downloadTask));

										// Queued before the runnable starts, so getStatus reports
										// DOWNLOADING and repeat requests are treated as already
										// running.
										downloadTasks.put(downloadTask.url,
												downloadTask);
										
										int percentage = 0;
										if ((downloadTask.downloadSize > 0)
												&& (downloadTask.size > 0)) {
											// Progress for the first report: 300 of 1200 bytes
											// gives 300 * 100 / 1200 = 25. It stays 0 unless both
											// sizes are positive.
											percentage = (int) (downloadTask.downloadSize * 100
													/ downloadTask.size);
										}

										downloadTasks.put(downloadTask.url,
												downloadTask);

										EventReporter callback = callbacks
												.get(downloadTask.id);
										if (callback != null) {
											callback.sendCoords(
													downloadTask.url,
													downloadTask.rId,
													percentage);
										}
										ThreadPoolManager.getInstance().executeFixed(
												new DownloadRunnable(downloadTask));
									}
								} else {
									// 插入记录到数据库
									taskDatabase
											.insert(taskDatabase
													.toContentValues(downloadTask));
									
									downloadTasks.put(downloadTask.url,
											downloadTask);

									// No file: the download starts from offset 0 with the ERROR
									// status inserted above.
									ThreadPoolManager.getInstance()
											.executeFixed(
													new DownloadRunnable(
															downloadTask));
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// rId and id are refreshed from the incoming request; url, md5 and
							// progress come from the stored record.
							downloadTask.rId = task.rId;
							downloadTask.id = task.id;
							File file = new File(cacheDir,
									CommonUtils.getFileName(downloadTask.url));

							// A finished record is only reported when its file still verifies and
							// a callback is registered; otherwise it is queued for download again.
							if (downloadTask.status == DownLoadStatus.FINISH
									.ordinal()) {
								try {
									// 文件存在、MD5验证成功且有回调
									if ((file.exists())
											&& (downloadTask.md5 != null)
											&& (downloadTask.md5
													.contains(Md5Utils
															.computeMd5(file)))
											&& (callbacks.get(downloadTask.id) != null)) {
										EventReporter callback = callbacks
												.get(downloadTask.id);
										callback.sendNamed(
												downloadTask.url,
												downloadTask.rId,
												downloadTask.localPath);
									} else {
										// 文件不存在了,重新下载
										if (!file.exists()) {
											// A missing file restarts from 0; a file that exists
											// but fails the hash resumes from the stored offset.
											downloadTask.downloadSize = 0;
										}

										downloadTasks.put(downloadTask.url,
												downloadTask);

										ThreadPoolManager.getInstance()
												.executeFixed(
														new DownloadRunnable(
																downloadTask));
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								// Any other status: a verifying file is promoted to FINISH.
								// Otherwise the download resumes, but only when a callback for the
								// task id is registered.
								try {
									// 文件存在且MD5验证成功
									if ((file.exists())
											&& (downloadTask.md5 != null)
											&& (downloadTask.md5
													.contains(Md5Utils
															.computeMd5(file)))) {
										// 更新数据库内容
										downloadTask.status = DownLoadStatus.FINISH
												.ordinal();
										taskDatabase.replace(downloadTask);

										EventReporter callback = callbacks
												.get(downloadTask.id);
										if (callback != null) {
											callback.sendNamed(
													downloadTask.url,
													downloadTask.rId,
													downloadTask.localPath);
										}
									} else {
										EventReporter callback = callbacks
												.get(downloadTask.id);
										if (callback != null) {
											int percentage = 0;
											if ((downloadTask.downloadSize > 0)
													&& (downloadTask.size > 0)) {
												percentage = (int) (downloadTask.downloadSize * 100
														/ downloadTask.size);
											}
											callback.sendCoords(
													downloadTask.url,
													downloadTask.rId,
													percentage);

											downloadTasks.put(
													downloadTask.url,
													downloadTask);

											ThreadPoolManager
													.getInstance()
													.executeFixed(
															new DownloadRunnable(
																	downloadTask));
										}
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						Logger.info("berry", "DownloadTask is has");
						// 设置10秒检测定时器
						DownloadTask runningTask = downloadTasks.get(task.url);

						// The queued task object is the one its runnable updates, so the timer
						// compares against live progress.
						if (runningTask != null) {
							// The current offset becomes the threshold; after 10 s a failure is
							// sent if downloadSize has not grown past it.
							scheduleTimeoutCheck((int) runningTask.downloadSize, runningTask);
							Logger.info(
									"berry",
									"downloadTask.downloadSize==>"
											+ runningTask.downloadSize);
						}
					}
				} else {
					Logger.warn("berry", "url or md5 is null");
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.info("berry", "DownloadTaskService->onUnbind, start.");

		if (callbacks != null) {
			// All listeners are dropped when clients unbind. Queued downloads continue but report
			// nothing until setCallback is called again.
			callbacks.clear();
		}

		return super.onUnbind(intent);
	}

}
