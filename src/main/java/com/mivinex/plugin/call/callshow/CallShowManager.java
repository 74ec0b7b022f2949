/*
 * Shows an incoming-call screen as a system overlay window and removes it again. createView first
 * tries a theme: a class loaded from a dex file that ThemeStore picks in turn, driven only by
 * reflection through styleClass and styleInstance. If that yields no view, it builds the built-in
 * IosCallShowView instead. showWindow adds the chosen view to the WindowManager, and dismiss
 * either switches to a visit view with an 8-second auto-removal or calls release to tear
 * everything down. InfoLoader's listener always points at whichever of the two views was built
 * last.
 */
package com.mivinex.plugin.call.callshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mivinex.stub.telephony.ITelephony;
import com.mivinex.plugin.call.CallPlugin;
import com.mivinex.plugin.call.appwidget.view.IosCallShowView;
import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.common.statistics.StatReporter;
import com.mivinex.plugin.call.common.util.AppConstants;
import com.mivinex.plugin.call.common.util.AppUtil;
import com.mivinex.plugin.call.common.util.CallbackTimer;
import com.mivinex.plugin.call.common.util.InfoLoader;
import com.mivinex.plugin.call.model.vo.CallInfo;
import com.mivinex.plugin.call.model.vo.ThemeSetInfo;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Observer;

/** 来电秀显示管理器 */
public class CallShowManager {
    /**
     * Single shared manager; the fields below all describe the call screen currently shown, and
     * release resets them.
     */
    private static CallShowManager instance = null;
    final String logTag = CallShowManager.class.getName();
    /**
     * View that showWindow added to the window; release detaches it from windowManager and clears
     * it.
     */
    private View rootView = null;
    Context context = null;
    private WindowManager windowManager = null;

    /**
     * Built-in call screen; it is non-null only when createDefaultView built the current view.
     */
    IosCallShowView callShowView = null;
    
    /**
     * Theme class and instance from the last loadThemeView; every theme call goes through them by
     * reflection, and both createDefaultView and release clear them.
     */
    Class<?> styleClass = null;
	Object styleInstance = null;
	
    /** init */
    private CallShowManager(Context context) {
        this.context = context;
    }
    
    /**
     * Builds the built-in view: ringing is passed at creation and the rest goes through setters.
     * Registering ViewInfoUpdater here sends later InfoLoader results to this view instead of a
     * theme.
     */
    private View createDefaultView(Context context, CallInfo incomingInfo, Observer listener) {
        // a theme that loaded but gave no view is not the one shown
        styleClass = null;
        styleInstance = null;
        callShowView = new IosCallShowView(context);
        View view = callShowView.createView(incomingInfo.ringing);
        callShowView.setName(incomingInfo.contactName, incomingInfo.phoneNumber);
        callShowView.setLocation(incomingInfo.location);
	    callShowView.setSign(incomingInfo.sign);
	    callShowView.setPicture(incomingInfo.picturePath, incomingInfo.pictureId);
	    callShowView.setExtraParam(incomingInfo.extraUrl, incomingInfo.extraPhone);
		callShowView.setOnCallListener(listener);
		InfoLoader.getInstance().setListener(new ViewInfoUpdater(this));
        return view;
	}
	
    /**
     * The Context from the first call is kept by the single instance; later calls ignore their
     * argument.
     */
    public static synchronized CallShowManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallShowManager(context);
		}
		return instance;
	}
	
	/**
	 * 检测电话是否被接听
	 * @return 处于摘机状态返回true
	 */
	private boolean isPhoneOffhook() {
		// Asks the telephony service binder directly; if the service isn't registered or the
		// remote call fails, the result stays false and the call is treated as still ringing.
		boolean isOffhook = false;
		try {
			ITelephony mITelephony = ITelephony.Stub.asInterface(
					ServiceManager.checkService(Context.TELEPHONY_SERVICE));
			if (mITelephony != null) {
				isOffhook = mITelephony.isOffhook();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return isOffhook;
	}

	/**
	 * Stops the auto-remove timer, schedules ring unmuting, recycles the built-in view, lets the
	 * theme remove its view, detaches rootView, then clears all state so the next showWindow
	 * starts fresh. Everything shares one try, so an exception in one step skips the steps after
	 * it.
	 */
	final void release() {
		try {
			CallbackTimer.getInstance().stop();
			// new Handler() binds to the calling thread's Looper, so release must run on a thread
			// that has one; RingMuteRunnable runs there 3000 ms later.
			new Handler().postDelayed(new RingMuteRunnable(this), 3000);
			if (callShowView != null) {
				callShowView.recycle();
			}
			// The theme must expose a public no-argument removeView; it runs before the window
			// removal below.
			if (styleClass != null && styleInstance != null) {
				Method method = styleClass.getMethod("removeView");
				method.invoke(styleInstance);
			}
			if (windowManager != null && rootView != null) {
				windowManager.removeView(rootView);
			}
			
			styleClass = null;
			styleInstance = null;
			windowManager = null;
			callShowView = null;

			// A RelativeLayout root also drops its drawing cache and children; either way the
			// reference is cleared.
			if (rootView != null && rootView instanceof RelativeLayout) {
				((RelativeLayout) rootView).destroyDrawingCache();
				((RelativeLayout) rootView).removeAllViews();
				rootView = null;
			} else {
				rootView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Arms the 8000 ms timer only if it isn't already running, so repeated dismiss calls don't
	 * push removal further out; on timeout RemoveCallback calls release.
	 */
	private void scheduleAutoRemove() {
	 	if (!CallbackTimer.getInstance().isRunning()) {
	 		CallbackTimer.getInstance().start(new RemoveCallback(this), 8000);
	 	}
	}
	
	@SuppressLint("NewApi")
	public View loadThemeView(Context context, CallInfo incomingInfo, Observer listener, String dexPath, String fileName) {
		// Returns null when an argument is missing or loading fails before inflate returns. If a
		// later step throws, the inflated view is still returned and styleClass and styleInstance
		// stay set.
		View rootView = null;
		if (TextUtils.isEmpty(dexPath) || incomingInfo == null || TextUtils.isEmpty(fileName)) {
		    return rootView;
		}
		
		// Example: dexPath "themes" and fileName "a.dex" give resPath "themes/a.dex"; dexPath also
		// serves as the optimized-dex output directory.
		if (!dexPath.endsWith("/")) {
			dexPath += "/";
		}
		String resPath = dexPath + fileName;
		Logger.info(logTag, "dexPath==>" + dexPath);
		Logger.info(logTag, "fileName==>" + fileName);
		Logger.info(logTag, "stylePath==>" + resPath);
		
		try {
			ClassLoader parentLoader = ClassLoader.getSystemClassLoader();
			DexClassLoader dexCL = new DexClassLoader(resPath, dexPath, null, parentLoader);
			styleClass = dexCL.loadClass("com.mivinex.call.theme.CallShowLayout");
			
			if (styleClass == null) {
				return rootView;
			}
			// The theme file must define the fixed class name above with a public constructor
			// taking a Context.
			Constructor<?> ctor = styleClass.getConstructor(new Class[]{Context.class});
			styleInstance = ctor.newInstance(new Object[]{context});//new插件中的对象
			
			Logger.debug(logTag, "instance = " + styleInstance);
			Logger.debug(logTag, "styleClass = " + styleClass);
			// inflate and initView are found with getDeclaredMethod plus setAccessible, so they
			// may be non-public but must be declared on that class itself; the later setters use
			// getMethod and must be public.
			Method inflateMethod = styleClass.getDeclaredMethod("inflate", new Class[] {String.class});
			inflateMethod.setAccessible(true);
			rootView = (View) inflateMethod.invoke(styleInstance, new Object[] {dexPath});//调用初始化方法
			//根据电话情况初始化来电秀样式
			if (isPhoneOffhook()) {
				// An already-answered call forces ringing false on the shared CallInfo, so
				// initView and the show statistics in showWindow both see the in-call state.
				incomingInfo.ringing = false;
			}
			Method methodInitView = styleClass.getDeclaredMethod("initView", new Class[] {boolean.class});
			methodInitView.setAccessible(true);
			methodInitView.invoke(styleInstance, new Object[] {incomingInfo.ringing});
			
			Logger.info(logTag, "initView==>" + incomingInfo.ringing);
			
			// Null fields are replaced by "" in incomingInfo itself before each reflective call,
			// and the caller sees the replacement.
			if (incomingInfo.picturePath == null) {
				incomingInfo.picturePath = "";
			}
			if (incomingInfo.pictureId == null) {
				incomingInfo.pictureId = "";
			}
			Method pictureMethod = styleClass.getMethod("setPicture", new Class[] {String.class, String.class});
			pictureMethod.invoke(styleInstance, new Object[] {incomingInfo.picturePath, incomingInfo.pictureId});
			
			Logger.info(logTag, "setPicture==>" + incomingInfo.picturePath);
			
			Method listenerMethod = styleClass.getMethod("setOnCallListener", new Class[] {Observer.class});
			listenerMethod.invoke(styleInstance, new Object[] {listener});
			
			if (incomingInfo.extraUrl == null) {
				incomingInfo.extraUrl = "";
			}
			if (incomingInfo.extraPhone == null) {
				incomingInfo.extraPhone = "";
			}
			Method methodEx = styleClass.getMethod("setExtraParam", new Class[] {String.class, String.class});
			methodEx.invoke(styleInstance, new Object[] {incomingInfo.extraUrl, incomingInfo.extraPhone});
			
			Logger.info(logTag, "setExtraParam==>" + incomingInfo.extraPhone);
			
			if(incomingInfo.contactName == null) {
				incomingInfo.contactName = "";
			}
			if(incomingInfo.phoneNumber == null) {
				incomingInfo.phoneNumber = "";
			}
			Method nameMethod = styleClass.getMethod("setName", new Class[] {String.class, String.class});
			nameMethod.invoke(styleInstance, new Object[] {incomingInfo.contactName, incomingInfo.phoneNumber});
			// 更新号码归属地信息
			if (incomingInfo.location == null) {
				incomingInfo.location = "";
			} else {
				incomingInfo.location.equals("未知地址");
			}
			Method addressMethod = styleClass.getMethod("setLocation", new Class[] {String.class});
			addressMethod.invoke(styleInstance, new Object[] {incomingInfo.location});
			
			if (incomingInfo.sign == null) {
			    incomingInfo.sign = "";
			}
			Method signMethod = styleClass.getMethod("setSign", new Class[] {String.class});
			signMethod.invoke(styleInstance, new Object[] {incomingInfo.sign});
			
			Logger.info(logTag, "setSign==>" + incomingInfo.sign);
			
			// Reached only if every call above succeeded; otherwise the previous InfoLoader
			// listener stays registered.
			InfoLoader.getInstance().setListener(new StyleInfoUpdater(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
	
	/**
	 * 创建主题皮肤view对象
	 * 
	 * @param picPath 图片路径
	 * @param themePath 主题目录
	 * @param fileName 主题文件名
	 * @return 主题view，主题加载失败时返回内置的默认来电秀view
	 */
	public View createThemeView(String picPath, String themePath, String fileName) {
	    // Preview path: content comes from AppUtil.getBrandInfo, ringing is forced true and no
	    // listener is attached. It skips the theme setting and ThemeStore rotation but still
	    // replaces styleClass, styleInstance or callShowView.
	    CallInfo brandInfo = AppUtil.getBrandInfo(context);
	    brandInfo.picturePath = picPath;
        brandInfo.ringing = true;
        View view = loadThemeView(context, brandInfo, null, themePath, fileName);
        return view != null ? view : createDefaultView(context, brandInfo, null);
 	}
	
	public void showWindow(CallInfo incomingInfo, Observer listener) {
		try {
			// 获取WindowManager
			windowManager = ((WindowManager) context.getSystemService(AppConstants.WINDOW_SERVICE));
			// Before ICS the window is a TYPE_SYSTEM_OVERLAY; from ICS on it becomes
			// TYPE_SYSTEM_ERROR with full-screen and in-screen layout. Either way the flags set
			// below replace the FLAG_IGNORE_CHEEK_PRESSES given here.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
			params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING;
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			}
			// 设置Window 显示方向为竖向
			params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			//安装了指定应用时延迟两秒显示来电秀
			if (AppUtil.isAppInstalled(context, AppConstants.PACKAGE_CC) || AppUtil.isAppInstalled(context, AppConstants.PACKAGE_ISHOW_CLIENT)) {
				// SystemClock.sleep blocks the calling thread, so in this case showWindow takes at
				// least two seconds before the view is even built.
				SystemClock.sleep(2000);
			}

			// 构造来电秀并显示
			rootView = createView(incomingInfo, listener);
			windowManager.addView(rootView, params);

			// After adding, the flags are rewritten without FLAG_FULLSCREEN and
			// FLAG_LAYOUT_IN_SCREEN, and orientation stays portrait.
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) rootView.getLayoutParams();
			lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				lp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING;
			} else {
				lp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING;
			}
			windowManager.updateViewLayout(rootView, lp);
			
			//上报显示统计
			StatReporter.reportShow(context, incomingInfo.phoneNumber, incomingInfo.ringing);
			
			StatReporter.reportPicture(context, incomingInfo.pictureId);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including addView being refused, releases whatever was built or added
			// so far.
			release();
		}
	}
	
	public void dismiss(boolean forceRemove) {
	    // forceRemove always releases. Otherwise a view whose isVisit reports true switches to its
	    // visit view and the 8 s timer removes it, while one reporting false is released at once.
	    // createDefaultView clears styleClass and styleInstance, so the theme branch below runs
	    // only when a theme view is in use.
	    Logger.debug(logTag, "forceRemove==>" + forceRemove);
        if (forceRemove) {
            release();
            return;
        }
        if (callShowView != null) {
            if (callShowView.isVisit()) {
                callShowView.showVisitView();
                scheduleAutoRemove();
            } else {
                release();
            }
        }
	    
	    if (styleClass == null || styleInstance == null) {
            return;
        }
	    try {
            Method method = styleClass.getMethod("isVisit");
            boolean visit = (Boolean) method.invoke(styleInstance);
            if (visit) {
                Method visitMethod = styleClass.getMethod("showVisitView");
                visitMethod.invoke(styleInstance, new Object[]{});
                scheduleAutoRemove();
            } else {
                release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public boolean updatePicture(String filePath) {
		try {
            // Prefers the theme instance, then the built-in view, always with picture id "0";
            // returns false only when neither exists or the reflective call throws.
            Logger.debug(logTag, "styleClass==>" + styleClass);
            Logger.debug(logTag, "instance==>" + styleInstance);
		    if (styleClass != null && styleInstance != null) {
                Method pictureMethod = styleClass.getMethod("setPicture", new Class[] {String.class, String.class});
                pictureMethod.invoke(styleInstance, new Object[] {filePath, "0"});
            } else if (callShowView != null) {
                callShowView.setPicture(filePath, "0");
            } else {
                return false;
            }
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 创建来电秀View实例
	 * @param incomingInfo 来电秀数据
	 * @param listener 来电操作监听
	 * @return 来电秀View
	 */
	public View createView(CallInfo incomingInfo, Observer listener) {
		long start = System.currentTimeMillis();
		// Themes are tried only when this setting is on; with more than one stored theme,
		// nextTheme advances the rotation even if the chosen theme then fails to load.
		boolean themeCallShow = CallSettings.getInstance(context).isThemeCallShowEnabled();
		View incomView = null;

		if (themeCallShow) {
            ThemeSetInfo info = ThemeStore.getInstance(context).nextTheme();
            Logger.info(logTag, "info==>" + info);
            if (info != null) {
                incomView = loadThemeView(context, incomingInfo, listener, info.themePath, info.themeName);
                if (incomView == null) {
                    //主题来电秀提供的主题资源，加载错误
                    CallPlugin.getInstance(context).notifyState(6);
                }
            }
		}

		Logger.info(logTag, "incomView==>" + incomView);
		
		// Covers the setting being off, no stored theme, and a failed theme load alike.
		if (incomView == null) {
		    incomView = createDefaultView(context, incomingInfo, listener);
		}
		
        long spendTime = (System.currentTimeMillis() - start);
		Logger.info(logTag, "load spend time ==>" + spendTime);
		Logger.info(logTag, "incomView==>" + incomView);
		
		return incomView;
	}
}
