/*
 * Static helpers that share no state except the AdCache singleton: unit conversion, date
 * formatting, device and network queries, phone-number pattern checks, and two HTTP downloaders.
 * Both downloaders stream the response to disk in 4096-byte chunks and keep the file only when its
 * size equals the reported content length. downloadZipFile writes into AppPaths.styleDir and
 * records each URL's length in AdCache. downloadFileByUrl sorts files into per-extension folders
 * under AppPaths.downloadDir. Both name the local file with getFileName.
 */
package com.mivinex.pingke.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.mivinex.pingke.activity.WebViewActivity;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.horoscope.AdCache;
import com.mivinex.pingke.module.dianle.DianleSdk;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	/**
	 * Truncates rather than rounds: 3 dp at density 1.5 gives 4.5, which is returned as 4.
	 */
	public static int dpToPx(Context context,int dp) {   
        float density = context.getResources().getDisplayMetrics().density;
        return (int)((float)dp * density);
	}

	/**
	 * Any positive input counts as at least one day: 1 ms gives 1, 172,799,999 ms gives 1 by
	 * integer division, and zero or negative input gives 0.
	 */
	public static long toDays(long milliseconds){
		long days = milliseconds>0?milliseconds/86400000:0;
		if(days==0 && milliseconds>0) days=1;
		return days;
	}
	
	/**
	 * 下载zip文件并做MD5核查，返回 1文件已存在 0下载失败 other文件大小
	 */
	public static long downloadZipFile(Context context, String zipUrl, String md5Code) throws Exception {
		// Returns 1 without network access when the existing file's MD5 string contains the
		// trimmed md5Code; a file that does not match is deleted and fetched again. Download
		// failures, including a non-200 response, are caught below, so the method returns 0 rather
		// than throwing. Only errors raised before the try block, such as in the MD5 check, or by
		// the closing calls in finally escape.
		FileOutputStream fos = null;
		HttpURLConnection urlConn = null;
		InputStream is = null;
		File ThemeDir = new File(AppPaths.styleDir);
		if (!ThemeDir.exists()) {
			ThemeDir.mkdirs();
		}
		File file = new File(AppPaths.styleDir + CommonUtils.getFileName(zipUrl));
		if (file.exists()) {
			if(Md5Utils.getFileMd5(file).contains(md5Code.trim())){
				return 1;
			}else{
				file.delete();
			}
		}
		try {
			URL url = new URL(zipUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestProperty("User-Agent", "SampleHttpClient");
			final int size = urlConn.getContentLength();
			// The length is stored in AdCache before the response code is checked, so it is
			// recorded even when the download then fails.
			AdCache.getInstance().putAd(zipUrl, Integer.valueOf(size));
			Logger.i("Utils", "Utils->downloadFile, zipUrl : " + zipUrl +", size : "+size);
			urlConn.setConnectTimeout(10000);
			urlConn.setReadTimeout(20000);
			if (urlConn.getResponseCode() != 200) {
				throw new Exception("Download zip fail.");
			} else {
				is = urlConn.getInputStream();
				final byte[] buffer = new byte[4096];
				int count = 0;
				fos = new FileOutputStream(file);
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				// A server that reports no length gives -1, which never equals a file length, so
				// such downloads are always deleted and yield 0.
				if(file.length() != size){//下载文件不完整
					file.delete();
				}else{
					return size;
				}
			}
		} catch (Exception e) {
			file.delete();
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return 0;
	}
	
	/**
	 * Reads the whole response into memory through readStream and decodes it. An empty URL or an
	 * I/O error yields null, as does data that BitmapFactory cannot decode.
	 */
	public static Bitmap downloadBitmap(String url){
        Bitmap bitmap = null;
        if(!TextUtils.isEmpty(url)){
            try {
                 URL picUrl = new URL(url);
                 InputStream is = picUrl.openConnection().getInputStream();
                 BufferedInputStream bis = new BufferedInputStream(is);
                 byte[] bm =  readStream(is);;
                 if(bm != null){
                     bitmap = BitmapFactory.decodeByteArray(bm, 0, bm.length);
                     bis.close();
                 } 
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }            
        }
        return bitmap;
	}
	
	/**
	 * Produces a 14-digit local-time string, from year to second, with no separators.
	 */
	public static String currentTimestamp() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(date);
	}
	
	public static String getSubscriberId(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
         
        return tm.getSubscriberId();
    }
	
	public static String formatDate(Calendar calendar) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return sdf.format(calendar.getTime());
	}
	
	public static void showToast(Context context,String msg ){
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
     * 读取一个输入流中的数据
     */
     public static byte[] readStream(InputStream inStream) throws IOException {
         // Copies in 1024-byte chunks until read returns -1; the stream is left open for the
         // caller to close.
         ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];
         int len = -1;
         while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
             outSteam.write(buffer, 0, len);
             outSteam.flush();
         }
          
         return outSteam.toByteArray();
     }
	
	public static String getMacAddress(Context context){
	    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);   
        WifiInfo info = wifi.getConnectionInfo();
        
        return info.getMacAddress();    
    } 
	
	/**
	 * Backslashes become slashes first. "a/b/c.zip" gives "c.zip". A name with no separator gives
	 * "" because split yields one element. "a/b/" gives "b" because split drops trailing empty
	 * strings.
	 */
	public static String getFileName(String url) {
		String[] strs = url.replaceAll("\\\\", "/").split("/");
		if (strs.length > 1) {
			return strs[strs.length - 1];
		}
		return "";
	}

	public static boolean isFroyoOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		// No active network yields false.
		if (netinfo == null) {
			return false;
		}

		return netinfo.isAvailable();
	}

	public static boolean isMobileNumber(String mobiles) {
		// Accepts exactly 11 digits: 13, 14, 15 or 18, any third digit, then 8 more. "13800000000"
		// matches, "12800000000" does not.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	public static boolean isMobilePrefix(String mobiles) {
		// matches() requires the whole string to be the three-digit prefix: "138" matches, "1380"
		// does not.
		Pattern p = Pattern.compile("(13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Returns the local path, or null for an empty URL or for a failed or incomplete download. An
	 * existing file is returned as it is, with no size check. Throws when external storage is not
	 * mounted.
	 */
	public static String downloadFileByUrl(String downloadUrl) throws Exception {
		String endString = "";
		String filePath = null;
		File file = null;
		InputStream instream = null;
		FileOutputStream outStream = null;
		HttpURLConnection urlConn = null;
		if (!TextUtils.isEmpty(downloadUrl)) {

			final String fileName = getFileName(downloadUrl);
			// With no dot, lastIndexOf gives -1 and the whole name becomes the extension:
			// "x/readme" is stored under downloadDir + "readme", while "x/song.mp3" goes under
			// downloadDir + "mp3".
			final int idx = fileName.lastIndexOf(".");
			endString = fileName.substring(idx + 1);

			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				throw new Exception("sdcard is not mounted.");
			}
			final File downloadFilePath = new File(AppPaths.downloadDir + endString);
			if (!downloadFilePath.exists()) {
				downloadFilePath.mkdirs();
			}
			file = new File(downloadFilePath, fileName);
			if (!file.exists()) {
				try {
					final URL url = new URL(downloadUrl);
					urlConn = (HttpURLConnection) url.openConnection();
					urlConn.setRequestProperty("User-Agent", "SampleHttpClient");
					final int length = urlConn.getContentLength();
					Logger.i("Utils", "Utils->downloadFilebyUrl, downloadUrl : "+ downloadUrl +", size : "+length);
					urlConn.setConnectTimeout(10000);
					urlConn.setReadTimeout(20000);
					if (urlConn.getResponseCode() != 200) {
						throw new Exception("Download file fail.");
					}
					instream = urlConn.getInputStream();
					outStream = new FileOutputStream(file);
					final byte[] buffer = new byte[4096];
					int size = 0;
					while ((size = instream.read(buffer)) > 0) {
						outStream.write(buffer, 0, size);
					}
					// Same completeness rule as downloadZipFile: a size mismatch deletes the file
					// and leaves filePath null.
					if(file.length() != length){
						file.delete();
					}else{
						filePath = file.getAbsolutePath();
					}
				} catch (Exception e) {
					// The non-200 exception lands here too, so the caller gets null rather than an
					// exception.
					file.delete();
				} finally {
					if (urlConn != null) {
						urlConn.disconnect();
					}
					if (instream != null) {
						instream.close();
					}
					if (outStream != null) {
						outStream.close();
					}
				}
				
			} else {
				filePath = file.getAbsolutePath();
			}

		}

		return filePath;
	}
	
	/**
	 * Yields "" when the version name is missing or the package lookup throws.
	 */
	public static String getVersionName(Context context) {  
	    String versionName = "";  
	    try {  
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
	        versionName = packageInfo.versionName;  
	        if (versionName == null || versionName.length() <= 0) {  
	            return "";  
	        }  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  
	    return versionName;  
	}
	
	/**
	 * The stored preference selects the Dianle SDK. Otherwise a WebViewActivity opens with type 1
	 * and the pay URL from AppPaths.
	 */
	public static void openDianleOrWebView(Context context){
		Logger.d("Utils", "PreferenceUtil.getDianleShow(context)==>"+PreferenceHelper.isDianleShow(context));
		if(PreferenceHelper.isDianleShow(context)){
			DianleSdk.setup(context);
		}else{
			Intent intent = new Intent(context,WebViewActivity.class);
			intent.putExtra("type",1);
			intent.putExtra("url",AppPaths.WapUrls.getIappPayUrl(context));
			context.startActivity(intent);
		}
	}
}
