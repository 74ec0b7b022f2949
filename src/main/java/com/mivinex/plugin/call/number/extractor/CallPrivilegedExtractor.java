/*
 * Extracts a call's number from the Info-level system log dump, using lines that mention
 * CALL_PRIVILEGED and a tel: URI; ExtractorFactory uses it for types 0 and 8 and as the fallback
 * when no model keyword matches.
 */
package com.mivinex.plugin.call.number.extractor;

import android.text.TextUtils;

import com.mivinex.plugin.call.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <li>CALL_PRIVILEGED act=android.intent.action.CALL_PRIVILEGED
 * dat=tel:4001234567 flg=0x10000000</li>
 */
public class CallPrivilegedExtractor extends PhoneNumberExtractor {

    private static final String TAG = CallPrivilegedExtractor.class.getName();

    private static final String[] models = new String[] {

            "hero200", "n600"

    };

    @Override
    public String[] getKeywords() {
        return models;
    }

    @Override
    public String extractNumber() {

        String number = null;
        try {
            List<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-d");
            commandLine.add("*:I");
            Process process = Runtime.getRuntime().exec(
                    commandLine.toArray(new String[commandLine.size()]));
            if (null == process) {
                return null;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()),
                    1024);
            String testStr = br.readLine();
            // Each matching line overwrites number, so the result comes from the last match read;
            // null is returned if no line matched or the dump could not be started.
            while (testStr != null) {
                // The number runs from "tel:" to the next space or the line's end. For example,
                // "dat=tel:4001234567 flg=" gives "4001234567" once the prefix and dashes are removed.
                if (testStr.contains("CALL_PRIVILEGED") && testStr.contains("tel:")) {
                    int startNumber = testStr.indexOf("tel:");
                    int endNumber = testStr.indexOf(" ", startNumber);
                    number = testStr.substring(startNumber, endNumber < 0 ? testStr.length() : endNumber);
                    if (number != null) {
                        number = number.replace("tel:", "");
                        number = number.replace("-", "");
                    }
                }
                testStr = br.readLine();
                // Reading also stops at the first empty line, so matches after it are ignored.
                if (TextUtils.isEmpty(testStr)) {
                    break;
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            // The error is both printed and logged through Logger, and number keeps any value
            // found before the failure.
            Logger.error(TAG, "getNumber exception : " + ie.getMessage());
        }

        try {
            // Clears the log buffer after every attempt so the next extraction does not reread
            // these entries.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return number;
    }

}
