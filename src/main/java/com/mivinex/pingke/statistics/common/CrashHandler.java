/*
 * Acts as an uncaught-exception handler that turns a crash into one error record. It builds a JSON
 * object of device details and the stack trace, wraps it in a DataPacket and hands it to
 * StatisticsAgent.sendLog. It then passes the exception on to the handler that was the default
 * when init ran. init must run before any crash, because uncaughtException reads the saved context
 * and the previous handler.
 */
package com.mivinex.pingke.statistics.common;

import android.content.Context;
import android.os.Build;

import com.mivinex.pingke.statistics.StatisticsAgent;
import com.mivinex.pingke.statistics.packet.DataPacket;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static AtomicBoolean reporting = new AtomicBoolean(false);
	private static volatile CrashHandler instance = null;
    /**
     * Double-checked locking; the volatile field makes sure a thread that skips the lock still
     * sees a fully built instance.
     */
    public static CrashHandler getInstance() {  
        if (instance == null) {  
            synchronized (CrashHandler.class) {  
                if (instance == null) {  
                    instance = new CrashHandler();  
                }  
            }  
        }  
        return instance;  
    }  

	
    private Context context=null;  
	private Thread.UncaughtExceptionHandler defaultHandler = null;

	private CrashHandler() { }  
	/**
	 * Returns null for a null throwable; otherwise returns the full printStackTrace text, causes
	 * included, captured through a StringWriter.
	 */
	private String stackTraceOf(Throwable exception) {
		if (exception == null)
			return null;

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);
		pw.close();
		return sw.toString(); // stack trace as a string
	}
	/**
	 * Saves whatever handler is the default at the moment of the call, so call this before this
	 * object is made the default; otherwise it saves itself and then delegates to itself.
	 */
	public void init(Context context) {  
		this.context = context;  
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
     }
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// While a report is in progress, a further call returns at once, without reporting and
		// without delegating.
		if(!reporting.get()) {
			reporting.set(true);
			String errMsg = stackTraceOf(ex);
			try {
				JSONObject mainJsonObj = new JSONObject();
				mainJsonObj.put("OPOI",
						DeviceInfo.getContextClassName(context));// 发生错误的点
				mainJsonObj.put("OSV",
						DeviceInfo.getOsVersion(context));// 操作系统版本
				mainJsonObj.put("IMSI",
						DeviceInfo.getUniqueId(context));// 用户标识
				mainJsonObj.put("AV",
						DeviceInfo.getVersionName(context));// 当前版本
				mainJsonObj.put("DEVN",
						Build.MANUFACTURER + Build.PRODUCT);// 设备品牌
				mainJsonObj.put("UDEVN",
						Build.MODEL);// 设备名称
				mainJsonObj.put("EIF", errMsg);// 错误信息
				mainJsonObj.put("EOT",
						System.currentTimeMillis());// 错误发生时间
				JSONArray data = new JSONArray();
				data.put(mainJsonObj);

				DataPacket packet = new DataPacket(context,
						(short) 3845);

				packet.setData(data);

				JSONObject json = packet.toJson();
				StatisticsAgent.sendLog(context, LogTypeE.ERROR_INFO,
						"/statistics/error.json", json);

			}catch(Exception e) {
				 e.printStackTrace();
			}finally {
				// The finally block clears the flag and delegates even if building or sending the
				// record threw.
				reporting.set(false);
				// Passing the crash on means the earlier handler still sees it after the record is
				// sent.
				defaultHandler.uncaughtException(thread, ex);  
			}		
		}
	}
}
