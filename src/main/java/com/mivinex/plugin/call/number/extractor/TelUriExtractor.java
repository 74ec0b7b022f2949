/*
 * Pulls a call's number from Info-level log lines that mention CALL_PRIVILEGED and a tel: URI,
 * decodes an encoded plus sign, then clears the log buffer and logs the result at debug level.
 */
package com.mivinex.plugin.call.number.extractor;

import com.mivinex.plugin.call.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TelUriExtractor extends PhoneNumberExtractor {

    private static final String TAG = TelUriExtractor.class.getName();

    private static final String[] models = new String[] {

            "xt301", "xt800", "me811", "xt800w", "xt800+", "i559", "i579", "i909"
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
            while (testStr != null) {
                if (testStr.contains("CALL_PRIVILEGED") && testStr.contains("tel:")) {
                    int startNumber = testStr.indexOf("tel:");
                    // The value ends at the first space after "tel:" or at the line's end.
                    int endNumber = testStr.indexOf(" ", startNumber);
                    number = testStr.substring(startNumber, endNumber < 0 ? testStr.length() : endNumber);
                    if (number != null) {
                        // Example: "dat=tel:%2B12-34 flg=0x1" gives "tel:%2B12-34", then "+1234";
                        // %2B is the URL encoding of "+".
                        number = number.replace("tel:", "").replace("%2B", "+").replace("-", "");
                    }
                }
                // As in the other extractors, the last matching line read decides the result.
                testStr = br.readLine();
                if (testStr == null || "" == testStr) {

                    break;
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            // A read failure drops any number found so far.
            number = null;
        }

        try {
            // Clearing runs after every attempt so a later extraction does not reread these lines.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "PhoneNum==>" + number);
        return number;
    }
}
