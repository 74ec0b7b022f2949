/*
 * Appends one JSON payload to the log file for its type, on its own thread. run returns without
 * writing when external storage is not mounted or the write permission is missing. Otherwise it
 * creates the per-app cache folder if needed, then, holding the class lock, reads the file's JSON
 * array, adds the payload at the end and rewrites the whole file. LogFileSender later reads and
 * deletes these files under the same lock.
 */
package com.mivinex.pingke.statistics.upload;

import android.content.Context;
import android.os.Environment;

import com.mivinex.pingke.statistics.common.AppConfig;
import com.mivinex.pingke.statistics.common.DeviceInfo;
import com.mivinex.pingke.statistics.common.LogTypeE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android SDK日志本地保存
 */
public class LogFileWriter extends Thread {

    public Context context;
    /**
     * The payload to append and the type that picks the target file; run reads both.
     */
    public JSONObject payload;
    public LogTypeE logType;

    public LogFileWriter(Context context, JSONObject payload,LogTypeE logType) {
        this.payload = payload;
        this.context = context;
        this.logType = logType;
    }

    @Override
	public void run() {
        super.run();
        // 检测SD卡是否存在
		try {
			// Both checks run before anything touches the cache folder, so no folder is made
			// without mounted storage and the write permission.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return;
	        }
			else if(!DeviceInfo.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")){
				return;
			}
			
			// 创建目录
			File outDir = new File(AppConfig.cacheDir + context.getPackageName() + "/");
			if (!outDir.exists()) {
			    outDir.mkdirs();
			}
			
			// 文件不存在则创建
			String filePath = AppConfig.cacheDir + context.getPackageName() + "/";
			
			switch(this.logType) {
                case INIT_INFO:
                	filePath = filePath + "init";
                    break;
                case OPR_DETAIL_INFO:
                	filePath = filePath + "detail";
                    break;
                case EVENT_INFO:
                	filePath = filePath + "event";
                    break;
                case ERROR_INFO:
                	filePath = filePath + "error";
                    break;
                case FLOW_ADD_INFO:
                	filePath = filePath + "flowadd";
                    break;
            }
			// One writer at a time reads the array and rewrites the file, so no payload is lost;
			// LogFileSender holds the same lock from its read to its delete.
			synchronized (LogFileWriter.class) {
			File file = new File(filePath);
		    if (!file.exists()) {
		    	// A newly created file is empty and reads as an empty buffer, which the length
		    	// check below turns into a fresh array.
		    	file.createNewFile();
		    }
		    
		    FileInputStream in = null;
			StringBuffer sb = null;
		    // 读文件
	        try {
                in = new FileInputStream(filePath);
                // The reader keeps a character that spans two reads whole.
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                char[] buf = new char[4096];
                int length = 0;
                sb = new StringBuffer();
                while((length = reader.read(buf)) != -1){
                    sb.append(buf,0,length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if(in != null){
                    in.close();
                }
            }
	        
	        // 数据追加写入文件
	        FileOutputStream out = null;
	        try {
	            JSONArray data = null;
	            // Example: a file holding [A] becomes [A,B] after adding payload B, and an empty
	            // file becomes [B].
	            if (sb.length() != 0) {
	                data = new JSONArray(sb.toString());
	            }
	            else {
	                data = new JSONArray();
	            }
	            
                data.put(payload);
                
                // The stream is opened with append set to false, so the grown array replaces the
                // whole file rather than being added after the old text.
                out = new FileOutputStream(filePath,false);
                out.write(data.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if(out != null){
                    out.flush();
                    out.close();
                }
            }
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
            e.printStackTrace();
        }
	}
    
}
