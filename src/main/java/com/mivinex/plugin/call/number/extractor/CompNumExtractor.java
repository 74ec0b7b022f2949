/*
 * Reads a phone number from Debug-level system log lines that contain "compNum:", keeps the last
 * such line, clears the log buffer, and logs the result at debug level.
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
 * <li>D/data_connection( 4201): CompNum: ...</li>
 */
public class CompNumExtractor extends PhoneNumberExtractor {

    private static final String TAG = TelUriExtractor.class.getName();

    private static final String[] models = new String[] {

            "c8500", "c8600", "r750", "u8500", "u8110", "u8800", "ViaTelecom kunlun", "c8650"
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
            // *:D widens the dump to Debug priority and above; -d makes logcat exit after
            // printing.
            commandLine.add("*:D");
            Process process = Runtime.getRuntime().exec(
                    commandLine.toArray(new String[commandLine.size()]));
            if (null == process) {
                return null;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()),
                    1024);
            String testStr = br.readLine();
            while (testStr != null) {
                if (testStr.contains("compNum:")) {
                    // Everything after the marker is kept, so "compNum: 12-34 56" becomes "123456"
                    // once dashes and spaces are removed; any other trailing text stays in the
                    // result.
                    number = testStr.substring(testStr.indexOf("compNum:"));

                    number = number.replace("compNum:", "");
                    number = number.replace("-", "");
                    number = number.replace(" ", "");
                }
                testStr = br.readLine();
                // Stops at the end of the dump or at the first empty line.
                if (TextUtils.isEmpty(testStr)) {
                    break;
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            // A read failure discards any number found so far.
            number = null;
        }

        try {
            // Clears the log buffer so a later extraction does not see these lines again.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "PhoneNum==>" + number);
        return number;
    }
}
