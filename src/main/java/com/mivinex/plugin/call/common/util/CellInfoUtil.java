/*
 * Reads the serving cell from TelephonyManager and turns it, plus any neighbouring cells, into
 * CellIdInfo entries that share one country code, network code and area code. getCellIdInfo picks
 * the GSM or CDMA reader by network type. If that gives nothing, it falls back to GSM and then to
 * CDMA, and returns the first entry. Both readers take the operator string from the network, the
 * SIM or the subscriber ID, in that order. Any exception makes a reader return null rather than a
 * partial list.
 */
package com.mivinex.plugin.call.common.util;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.mivinex.plugin.call.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取基站信息的工具类
 */
public class CellInfoUtil {

	private static final String TAG = CellInfoUtil.class.getName();

	/**
	 * Network types listed here send getCellIdInfo to the GSM reader first. Unlisted types reach a
	 * reader only through the fallback.
	 */
	private static int[] gsmNetworkTypes = { TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSDPA,
			TelephonyManager.NETWORK_TYPE_UMTS };

	private static int[] cdmaNetworkTypes = { TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_EVDO_0,
			TelephonyManager.NETWORK_TYPE_EVDO_A };

	/**
	 * 获取当前基站信息
	 * 
	 * @return 第一个基站信息，获取失败或无基站信息时返回null
	 */
	public static CellIdInfo getCellIdInfo(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int type = tm.getNetworkType();
			Logger.debug(TAG, "getCellIDInfo-->        NetworkType = " + type);
			int phoneType = tm.getPhoneType();
			Logger.debug(TAG, "getCellIDInfo-->        phoneType = " + phoneType);

			// 可能的基站信息的对象
			List<CellIdInfo> cells = null;
			// 判断网络类型GSM/CDMA

			if (isGsmNetworkType(type)) {
				cells = getGsmCells(tm);
			}
			if (isCdmaNetworkType(type)) {
				cells = getCdmaCells(tm);
			}
			// A cell location of the other kind fails the cast inside a reader and yields null. So
			// an unlisted or mismatched type still ends up trying GSM, then CDMA.
			if (cells == null || cells.isEmpty()) {
				cells = getGsmCells(tm);
				if (cells == null || cells.isEmpty()) {
					cells = getCdmaCells(tm);
				}
			}
			// 如果列表不为空，则返回第一个
			if (cells != null && !cells.isEmpty()) {
				// The serving cell is always added first, so index 0 is the cell the phone is on,
				// never a neighbour.
				return cells.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static List<CellIdInfo> getCdmaCells(TelephonyManager tm) {
		List<CellIdInfo> cells = null;
		try {
			cells = new ArrayList<CellIdInfo>();
			CellIdInfo cdma = new CellIdInfo();
			CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
			if (location == null) {
				Logger.warn(TAG, "CdmaCellLocation is null!!!");
				return null;
			}

			// Takes the network operator if it has at least 5 characters, otherwise the SIM
			// operator. If that is also shorter, the subscriber ID is used whatever its length.
			String operator = tm.getNetworkOperator();
			if (TextUtils.isEmpty(operator) || operator.length() < 5) {
				operator = tm.getSimOperator();
				if (TextUtils.isEmpty(operator) || operator.length() < 5) {
					operator = tm.getSubscriberId();
				}
			}
			// Only the first three digits are read here, because the CDMA network code comes from
			// the system ID. With no usable operator string, the country code stays 460.
			int mcc = 460;
			if (!TextUtils.isEmpty(operator) && operator.length() > 4) {
				String mccStr = operator.substring(0, 3);
				mcc = Integer.parseInt(mccStr);
			}

			int mnc = location.getSystemId();
			int lac = location.getNetworkId();
			cdma.cid = location.getBaseStationId();
			cdma.mcc = mcc;
			cdma.mnc = mnc;
			cdma.lac = lac;
			cdma.radioType = "cdma";
			cells.add(cdma);
			// Neighbours reuse the serving cell's country, network and area codes and keep only
			// their own cell ID. An exception here drops the whole list, serving cell included.
			List<NeighboringCellInfo> neighList = tm.getNeighboringCellInfo();
			for (int i = 0, len = neighList.size(); i < len; i++) {
				CellIdInfo another = new CellIdInfo();
				another.cid = neighList.get(i).getCid();
				another.mcc = mcc;
				another.mnc = mnc;
				another.lac = lac;
				another.radioType = "cdma";
				cells.add(another);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cells = null;
		}
		return cells;
	}

	private static boolean isGsmNetworkType(int type) {
		return containsType(type, gsmNetworkTypes);
	}

	/**
	 * Linear scan over a small fixed array of network type constants.
	 */
	private static boolean containsType(int type, int[] types) {
		for (int i : types)
			if (type == i)
				return true;
		return false;
	}

	private static List<CellIdInfo> getGsmCells(TelephonyManager tm) {
		List<CellIdInfo> cells = null;
		try {
			cells = new ArrayList<CellIdInfo>();
			CellIdInfo gsm = new CellIdInfo();
			GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
			if (location == null) {
				Logger.warn(TAG, "GsmCellLocation is null!!!");
				return null;
			}
			String operator = tm.getNetworkOperator();
			if (TextUtils.isEmpty(operator) || operator.length() < 5) {
				operator = tm.getSimOperator();
				if (TextUtils.isEmpty(operator) || operator.length() < 5) {
					operator = tm.getSubscriberId();
				}
			}
			// For example, operator "46001" gives country code 460 and network code 1. A string
			// under 5 characters keeps 460 and 0.
			int mcc = 460;
			int mnc = 0;

			if (!TextUtils.isEmpty(operator) && operator.length() > 4) {
				String mccStr = operator.substring(0, 3);
				String mncStr = operator.substring(3, 5);
				mcc = Integer.parseInt(mccStr);
				mnc = Integer.parseInt(mncStr);
			}
			int lac = location.getLac();
			gsm.cid = location.getCid();
			gsm.mcc = mcc;
			gsm.mnc = mnc;
			gsm.lac = lac;
			gsm.radioType = "gsm";
			cells.add(gsm);
			List<NeighboringCellInfo> neighList = tm.getNeighboringCellInfo();
			for (int i = 0, len = neighList.size(); i < len; i++) {
				CellIdInfo another = new CellIdInfo();
				another.cid = neighList.get(i).getCid();
				another.mcc = mcc;
				another.mnc = mnc;
				another.lac = lac;
				another.radioType = "gsm";
				cells.add(another);
			}

		} catch (Exception e) {
			e.printStackTrace();
			cells = null;
		}
		return cells;

	}

	private static boolean isCdmaNetworkType(int type) {
		return containsType(type, cdmaNetworkTypes);

	}

	/** 基站信息的实体类 */
	public static class CellIdInfo {
		public int cid; // 基站编号（CDMA为BaseStationId）
		public int mcc; // 移动国家代码，默认460
		public int mnc; // 移动网络号码（CDMA为SystemId）
		public int lac; // 位置区域码（CDMA为NetworkId）
		public String radioType = ""; // 网络类型：cdma 或 gsm

		@Override
		public String toString() {
			return "CellIDInfo [MCC=" + mcc + ", MNC=" + mnc + ", LAC=" + lac + ", CID=" + cid + ", TYPE=" + radioType + "]";
		}

	}
}
