/*
 * Shows a GIF fetched from a URL inside a WebView. onCreate reads the url extra, configures the
 * view and starts LoadGifTask. The task downloads the file on a worker thread, then builds an HTML
 * page that loads the local file by its absolute path and hands it to the WebView. Progress
 * toggling and failure handling run as Runnables posted to the shared static handler; those
 * Runnables reach the task's own progressBar and webView fields. Releasing a touch or pressing
 * back closes the activity.
 */
package com.mivinex.pingke.module.gif;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.prirara.call.R;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.CommonUtils;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class GifWebviewActivity extends Activity {

	/**
	 * Static, so one instance serves every activity. The no-argument Handler constructor binds it
	 * to the looper of the thread that initialises this class, and the download thread posts its
	 * UI work through it.
	 */
	private static final Handler handler = new GifHandler();

	private String url = null;

	private WebView webView = null;

	private ProgressBar progressBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing or empty extra leaves url empty, so the default URL below is used instead.
		if (intent.hasExtra("url")) {
			this.url = intent.getStringExtra("url");
		}

		if (TextUtils.isEmpty(url)) {
			this.url = "http://192.168.20.74/simple_style.gif";
		}

		setContentView(R.layout.activity_gif_webview);

		this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		this.webView = (WebView) findViewById(R.id.web_view);
		// Any touch release finishes the activity, and every touch is consumed by
		// CloseOnTouchListener.
		webView.setOnTouchListener(new CloseOnTouchListener(this));
		webView.setBackgroundColor(getResources().getColor(R.color.wv_transparent));
		WebSettings webSettings = webView.getSettings();
		// JavaScript is needed because the generated page sizes and sets the image in its
		// gifOnLoad script.
		webSettings.setJavaScriptEnabled(true);
		// A wide viewport together with overview mode lets the page be fitted to the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		(new LoadGifTask(progressBar, webView)).execute(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Loading a blank page and stopping any load happen before the field is cleared, so the
		// view still holds no running page or script when it is dropped.
		webView.loadUrl("about:blank");
		webView.stopLoading();
		webView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back takes this branch only when the WebView has history; goBack is followed by finish,
		// so the activity closes. Otherwise the default key handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes the URL as input and produces the downloaded file's path, or null. AsyncTask runs
	 * doInBackground on a worker thread and onPostExecute on the UI thread.
	 */
	public class LoadGifTask extends AsyncTask<String, Void, String> {

		/**
		 * Captures the enclosing activity so that FailureRunnable can show its toast and finish
		 * it.
		 */
		final GifWebviewActivity activity = GifWebviewActivity.this;

		WebView webView = null;

		ProgressBar progressBar = null;

		/**
		 * Both Runnables read this task's progressBar and webView, so they are built once per task
		 * and posted as often as needed.
		 */
		Runnable showLoading = new ShowProgressRunnable(this);

		Runnable hideLoading = new HideProgressRunnable(this);

		public LoadGifTask(ProgressBar progressBar, WebView webView) {
			this.progressBar = progressBar;
			this.webView = webView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return download(params);
		}

		protected String download(final String... args) {
			// Runs on the worker thread, so the progress change is posted to the handler instead
			// of touching views here; a delay of 0 queues it like a plain post.
			handler.postDelayed(showLoading, 0);

			String gifPath = null;
			// Any exception, including one from an empty argument array, leaves gifPath null,
			// which display treats as a failure.
			try {
				String url = args[0];
				gifPath = CommonUtils.downloadFileByUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return gifPath;
		}

		@Override
		protected void onPostExecute(String gifPath) {
			display(gifPath);
		}

		/**
		 * AsyncTask's own onPostExecute does nothing, so calling it here has no effect on the
		 * result handling.
		 */
		protected void display(String gifPath) {
			super.onPostExecute(gifPath);

			// A null path posts FailureRunnable, which toasts and finishes the activity; the
			// progress bar stays visible until then.
			if (gifPath == null) {
				handler.post(new FailureRunnable(this));
				Logger.warn("GifWebviewActivity", "GifWebviewActivity->onPostExecute, download fail.");
			} else {
				File gifFile = new File(gifPath);

				// imgUrl is set to the GIF's absolute path. gifOnLoad preloads it into an Image,
				// then sets the img width to the natural width and assigns the source. onResize
				// scales a bar height from a base of 30. For example, a 400-pixel image shown at
				// 200 gives scale 2 and a 60px bar, and a 100-pixel image shown at 300 gives scale
				// 3 and 90px.
				String html = "<html>" + "\n" + "<head>" + "\n"
						+ "  <meta name=\"viewport\" content=\"width=device-width,user-scalable=no\"/> "
						+ "  <style>" + "\n" + "\t\t*{ padding:0; margin:0;}" + "\n"
						+ "\t\timg{ border:0;}" + "\n"
						+ "\t\thtml,body{background:black;margin:0;padding:0;}              "
						+ "</style>" + "\n" + "     <script type=\"text/javascript\">" + "\n"
						+ "     var imgUrl = " + "\"" + gifFile.getAbsolutePath() + "\";" + "     "
						+ "var objImage = new Image();" + "\n" + "     var realWidth = 0;" + "\n"
						+ "     var realHeight = 0;" + "\n" + "\n" + "     function gifOnLoad() {"
						+ "\n" + "          objImage.onload = function() {" + "\n"
						+ "               realWidth = objImage.width;" + "\n"
						+ "               realHeight = objImage.height;" + "\n\n"
						+ "\t\t\t" + "\t  document.gagImg.style.width=realWidth+'px';" + "\n"
						+ "               document.gagImg.src = imgUrl;" + "\n" + "          }"
						+ "\n" + "          objImage.src = imgUrl;" + "\n" + "     }" + "\n"
						+ "\n" + "     function onResize() {" + "\n" + "          var scale = 1;"
						+ "\n" + "          var newWidth = document.gagImg.width;" + "\n"
						+ "          if (realWidth > newWidth) {" + "\n"
						+ "               scale = realWidth / newWidth;" + "\n" + "          } else {"
						+ "\n" + "               scale = newWidth / realWidth;" + "\n" + "          }"
						+ "\n" + "\n" + "          hiddenHeight = Math.ceil(30 * scale);" + "\n"
						+ "          document.getElementById('hiddenBar').style.height = hiddenHeight + "
						+ "\"px\";" + "\n"
						+ "          document.getElementById('hiddenBar').style.marginTop = -hiddenHeight + "
						+ "\"px\";" + "\n" + "     }" + "\n" + "     </script>" + "\n" + "</head>"
						+ "\n" + "<body>" + "\n"
						+ "     <table style=\"width: 100%;height:100%;\">" + "\n"
						+ "          <tr style=\"width: 100%;\">" + "\n"
						+ "               <td valign=\"middle\" align=\"center\" style=\"width: 100%;\">"
						+ "\n" + "                         <img name=\"gagImg\" src=\"\"  style=\"\" />"
						+ "\n" + "               </td>" + "\n" + "          </tr>" + "\n"
						+ "     </table>" + "\n" + "</body>" + "\n" + "     <script type=\"text/javascript\">"
						+ "\n" + "      window.onload=function(){gifOnLoad();}" + "     </script>" + "\n"
						+ "</html>";

				String baseUrl;
				baseUrl = "file://"
						+ gifFile.getPath().substring(0,
								gifFile.getPath().lastIndexOf(File.separator) + 1);

				webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);

				// The web view is shown and the progress bar hidden only after the page has been
				// handed to loadDataWithBaseURL.
				handler.postDelayed(hideLoading, 0);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
