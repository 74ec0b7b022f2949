/*
 * Maps a phone number to a place-name string read from a binary asset through one shared
 * DataInputStream marked at offset 0. getLocation cuts the number to a lookup key with
 * getPhonePrefix; queryLocation reads the first and last index offsets from the file's first eight
 * bytes. searchOffset binary-searches the 11-byte index records, and the record's end value and
 * 24-bit offset lead to a GBK string. Each seek resets to the mark and skips forward, so every
 * lookup shares one stream position. getInstance must open the asset first.
 */
package com.mivinex.plugin.call.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class PhoneAreaLookup {
	/**
	 * Single instance, created on the first getInstance call.
	 */
	private static PhoneAreaLookup m_cInstance = null;
	/**
	 * Set once in getInstance and left null when the asset cannot be opened.
	 */
	private static DataInputStream dataStream = null;

	private PhoneAreaLookup() {
	}

	/**
	 * Only the Context from the first call opens the asset; later contexts are ignored, and the
	 * instance exists even if opening failed.
	 */
	public static PhoneAreaLookup getInstance(Context ctx) {
		if (m_cInstance == null) {
			m_cInstance = new PhoneAreaLookup();
			try {
				InputStream mInput = ctx.getAssets().open("HodaCodeArea.dat");
				if (mInput != null) {
					dataStream = new DataInputStream(
							new BufferedInputStream(mInput));
				}
				// The mark limit is the whole readable length, so reset can return to offset 0
				// after any read.
				dataStream.mark(dataStream.available());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return m_cInstance;
	}

	/**
	 * 在队列中，二分查找并取最后一个位置
	 */
	int searchOffset(DataInputStream file, int head, int end, String key) {
		// l and r are byte offsets of index records; lastRecord keeps the final record's offset.
		int l = head;
		int r = end;
		int lastRecord = end;
		long mid = 0;
		/**
		 * 由于索引信息是一个有序队列，采用二分法查找首尾位置
		 */
		try {
			long longkey = Long.valueOf(key);
			// head is reused as the first record's start value, and end as the last record's end
			// value, so the check below rejects keys outside the whole indexed range.
			seek(head);
			head = readInt();
			seek(lastRecord);
			end = readInt();
			int lastStart = end;
			end = readInt();
			if ((longkey < head) || (longkey > end)) {
				return -1;
			}
			do {
				// The step is rounded down to whole records: with l=8 and r=118, (110/11/2)*11 =
				// 55, so mid = 63, the sixth record.
				mid = l + ((r - l) / 11 / 2) * 11;
				seek((int) mid);
				int nLong = readInt();

				// l only moves to records whose start is at most the key.
				if (longkey >= nLong) {
					l = (int) mid;
				} else {
					r = (int) mid;
				}
				// Two adjacent records left: r is returned only if it is the last record and the
				// key reaches its start; otherwise l.
				if ((r - l) == 11) {
					if (r == lastRecord && longkey >= lastStart) {
						mid = r;
					} else {
						mid = l;
					}
					break;
				}
			} while (l != r);
		} catch (NumberFormatException e) {// 捕获电话号码格式异常
			e.printStackTrace();
		} catch (IOException e) {// 捕获读取文件异常
			e.printStackTrace();
		}
		// Returns a record offset, or -1 from the range check; if parsing or reading fails it
		// returns the last mid.
		return (int) mid;
	}

	/**
	 * Little-endian: bytes {0x34, 0x12, 0, 0} give 0x1234 = 4660; masking each shifted byte drops
	 * sign extension.
	 */
	public int bytesToInt(byte[] bytes) {
		int addr = bytes[0] & 0xFF;
		addr |= ((bytes[1] << 8) & 0xFF00);
		addr |= ((bytes[2] << 16) & 0xFF0000);
		addr |= ((bytes[3] << 24) & 0xFF000000);
		return addr;
	}

	String readString() throws IOException, UnsupportedEncodingException {
		// A location string occupies at most 48 bytes.
		byte[] mTemp = new byte[48];
		dataStream.read(mTemp, 0, mTemp.length);
		for (int n = 0; mTemp[n] != 0; n++) {
			if (n == mTemp.length) {
				mTemp[mTemp.length - 1] = 0;
				break;
			}
		}
		// Decodes all 48 bytes as GBK and keeps the text before the first NUL.
		String result = new String(mTemp, "GBK");
		result = result.substring(0, result.indexOf("\0"));
		return result;
	}

	public String getLocation(String phone) {
		String location = "未知地址";
		String target = null;
		if (phone == null || phone.length() <= 0) {
			return location;
		}
		target = getPhonePrefix(phone);
		if (TextUtils.isEmpty(target)) {
			return "未知地址";
		}

		location = queryLocation(target);
		if (TextUtils.isEmpty(location)) {
			location = "未知地址";
		}
		return location;
	}

	void seek(int offset) throws IOException {
		// Offsets are absolute from the file start, because reset returns to the mark placed at
		// offset 0.
		dataStream.reset();
		dataStream.skipBytes(offset);
	}

	int readInt() throws IOException {
		byte[] tmp = new byte[4];
		dataStream.read(tmp, 0, tmp.length);

		return bytesToInt(tmp);
	}

	/**
	 * Cuts a number to its lookup key, for example "02112345678" becomes "021".
	 */
	String getPhonePrefix(String phoneNumber) {
		String phonePrefix = "";
		if (phoneNumber == null || phoneNumber.length() <= 0) {
			return null;
		}
		// Over 20 chars, the first 12 chars are kept as they stand.
		if (phoneNumber.length() > 20) {
			phoneNumber = phoneNumber.substring(0, 12);
		} else if (phoneNumber.length() > 8) {
			// For 9 to 20 chars, a +86 or 86 prefix is stripped and only the digits are kept, so
			// "+86 138-0013-8000" becomes "13800138000".
			if (phoneNumber.startsWith("+86")) {
				phoneNumber = phoneNumber.substring(3);
			} else if (phoneNumber.startsWith("86")) {
				phoneNumber = phoneNumber.substring(2);
			}
			for (int i = 0; i < phoneNumber.length(); i++) {
				if (phoneNumber.charAt(i) >= '0'
						&& phoneNumber.charAt(i) <= '9') {
					phonePrefix += phoneNumber.charAt(i);
				}
			}
			// Leading 0: "080…" keeps 5 digits, "01…" and "02…" keep 3 digits, any other keeps 4.
			if ('0' == phonePrefix.charAt(0)) {
				if ('8' == phonePrefix.charAt(1) && '0' == phonePrefix.charAt(2)) {
					phoneNumber = phonePrefix.substring(0, 5);
				} else if ('1' == phonePrefix.charAt(1)
						|| '2' == phonePrefix.charAt(1)) {
					phoneNumber = phonePrefix.substring(0, 3);
				} else {
					phoneNumber = phonePrefix.substring(0, 4);
				}
			} else if (phonePrefix.charAt(0) == '1') {
				// Leading 1 keeps every digit, and queryLocation later cuts that to 7.
				phoneNumber = phonePrefix;
			} else {
				phoneNumber = phonePrefix.substring(0, 3);
			}
		} else if ('0' == phoneNumber.charAt(0)) {
			// Numbers of 8 chars or fewer are cut only when they start with 0; others are returned
			// unchanged.
			if (phoneNumber.length() >= 5 && '8' == phoneNumber.charAt(1)
					&& '0' == phoneNumber.charAt(2)) {
				phoneNumber = phoneNumber.substring(0, 5);
			} else if (phoneNumber.length() >= 3 && ('1' == phoneNumber.charAt(1)
					|| '2' == phoneNumber.charAt(1))) {
				phoneNumber = phoneNumber.substring(0, 3);
			} else if (phoneNumber.length() >= 4) {
				phoneNumber = phoneNumber.substring(0, 4);
			}
		}
		return phoneNumber;
	}

	/**
	 * 查询电话号码、地理位置信息
	 * 
	 * @param phoneNumber
	 *            电话号码
	 * @return info 电话归属地
	 */
	String queryLocation(String phoneNumber) {
		String location = "未知地址";
		int offset = 0;
		// Empty or non-digit keys return the fallback text at once.
		if (TextUtils.isEmpty(phoneNumber) || !isDigitsOnly(phoneNumber)) {
			return location;
		}
		try {
			// "13800138000" becomes "1380013".
			if (phoneNumber.length() >= 7) {
				phoneNumber = phoneNumber.substring(0, 7);
			}
			long longkey = Long.valueOf(phoneNumber);
			rewind();
			int head = readInt();
			int end = readInt();
			offset = searchOffset(dataStream, head, end, phoneNumber);
			if (offset >= 0) {
				seek(offset);
				// 跳过号段起始值，随后为号段结束值和地址偏移
				readInt();
				// A key past the end of the found record's range means no match.
				if (longkey > readInt()) {
					location = "未知地址";
				} else {
					// Only the low 24 bits of the fourth word are used as the string offset.
					int pos = this.readInt() & 0xFFFFFF;
					seek(pos);
					location = readString();
				}
			} else {
				location = "未知地址";
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return location;
	}

	/**
	 * Returns to offset 0, where the two header ints sit.
	 */
	void rewind() throws IOException {
		dataStream.reset();
	}

	boolean isDigitsOnly(String str) {
		final int len = str.length();
		for (int cp, i = 0; i < len; i += Character.charCount(cp)) {
			cp = str.charAt(i);
			if (!Character.isDigit(cp)) {
				return false;
			}
		}
		return true;
	}
}
