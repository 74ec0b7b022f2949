/*
 * Uploads the JSON log files that LogFileWriter stores in the per-app cache folder. run checks
 * that the folder exists, then calls uploadLogFile for the init, operation detail, event and error
 * types in that order. For each type, uploadLogFile reads the whole file as a UTF-8 JSON array and
 * wraps it in a ValuePacket whose id marks the type. It then posts the packet gzipped to the
 * matching server path and deletes the file only when the server reports success. The read, post
 * and delete all run under the LogFileWriter class lock, so writers wait while a file is being
 * sent.
 */
package com.mivinex.pingke.statistics.upload;

import android.content.Context;

import com.mivinex.pingke.statistics.StatisticsAgent;
import com.mivinex.pingke.statistics.common.AppConfig;
import com.mivinex.pingke.statistics.common.HttpUtils;
import com.mivinex.pingke.statistics.common.LogTypeE;
import com.mivinex.pingke.statistics.packet.SendResult;
import com.mivinex.pingke.statistics.packet.ValuePacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;

/**
 * Android Sdk日志文件发送至服务器
 */
public class LogFileSender extends Thread {

    /**
     * The field is static, so each new sender replaces the context that every instance uses.
     */
    private static Context context = null;

    public LogFileSender(Context context) {
    	LogFileSender.context = context;
    }

    /**
     * Returns true only after a successful post and file deletion; when the file is missing or the
     * upload fails it returns false and leaves the file for a later run.
     */
    private boolean uploadLogFile(LogTypeE logType) {
		boolean uploadSuc = false;
		ValuePacket datapacket = null;
		short fcode = 0;
		String path = null;
		
		String filePath = AppConfig.cacheDir + context.getPackageName() + "/";
		
		// Each type fixes three things together: the server path, the packet id and the local file
		// name, which must match the names that LogFileWriter uses.
		switch(logType) {
            case INIT_INFO:
            	path = "/statistics/init.json";
            	fcode = 0xF01;
            	filePath = filePath + "init";
                break;
            case OPR_DETAIL_INFO:
            	path = "/statistics/oprdetail.json";
            	fcode = 0xF02;
            	filePath = filePath + "detail";
                break;
            case EVENT_INFO:
            	path = "/statistics/event.json";
            	fcode = 0xF03;
            	filePath = filePath + "event";
                break;
            case ERROR_INFO:
            	path = "/statistics/error.json";
            	fcode = 0xF05;
            	filePath = filePath + "error";
                break;
            case FLOW_ADD_INFO:
            	path = "/statistics/pv_uv.json";
            	fcode = 0x0805;
            	filePath = filePath + "flowadd";
            	break;
        }
		
		File file = new File(filePath);
		if (!file.exists()) {
			return uploadSuc;
		}
		
		// Held from the read to the delete, so no record that LogFileWriter adds meanwhile is lost.
		synchronized (LogFileWriter.class) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(filePath);
			StringBuffer sb = new StringBuffer();
			// The reader keeps a character that spans two reads whole.
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			char[] buf = new char[4096];
			int length = 0;
			while ((length = reader.read(buf)) != -1) {
				sb.append(buf, 0, length);
			}
			
			JSONArray data = new JSONArray(sb.toString());
			datapacket = new ValuePacket(context, fcode);
			datapacket.setData(data);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
                if (in != null) {
                	in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
		
		// 上传文件
		try {
			SendResult sr = HttpUtils.postGzipData(AppConfig.serverUrl + path, datapacket.toJson().toString());
			if (sr.isSuccess()) {
				// A successful init upload also stores init_flag as true in the settings.
				if (logType == LogTypeE.INIT_INFO){
					StatisticsAgent.saveSetting(context, "init_flag", "true");
				}
				// The file is deleted only on success, so unsent records stay on disk for the next
				// attempt.
				file.delete();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
    	
    	return uploadSuc;
	}
    
    @Override
    public void run() {

        try {
        	
        	String filePath = AppConfig.cacheDir + context.getPackageName() + "/";
        	File outDir = new File(filePath);
			if (!outDir.exists()) {
				return ;
			}
			
            // 初始化日志
            this.uploadLogFile(LogTypeE.INIT_INFO);
            // 用户行为日志
            this.uploadLogFile(LogTypeE.OPR_DETAIL_INFO);
            // 用户事件日志
            this.uploadLogFile(LogTypeE.EVENT_INFO);
            // 错误日志
            this.uploadLogFile(LogTypeE.ERROR_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

}
