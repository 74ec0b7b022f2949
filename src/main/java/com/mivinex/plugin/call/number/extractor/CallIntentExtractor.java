/*
 * Reads the number of a call from the system log: it dumps logcat, keeps the number from the last
 * line read that records a CALL intent with a tel: data URI, then clears the log.
 */
package com.mivinex.plugin.call.number.extractor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CallIntentExtractor extends PhoneNumberExtractor {

    private static final String[] models = new String[] {

    "3gc101"
    };

    @Override
    public String[] getKeywords() {
        return models;
    }

    @Override
    public String extractNumber() {

        String number = null;
        try {
            // "-d" makes logcat print what is in the buffer and exit, so the read loop reaches end
            // of stream; "*:I" sets Info as the lowest priority shown.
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
                if (testStr.contains("act=android.intent.action.CALL dat=tel:")) {
                    int startNumber = testStr.indexOf("tel:");

                    // The number ends at the first space after "tel:", or at the line's end if
                    // there is none; for example, "dat=tel:010-555 flg=0x1" gives "tel:010-555",
                    // then "010555".
                    int endNumber = testStr.indexOf(" ", startNumber);
                    String telPart = testStr.substring(startNumber, endNumber < 0 ? testStr.length() : endNumber);
                    if (telPart != null) {
                        number = telPart.replace("tel:", "");
                        number = number.replace("-", "");
                    }
                }
                testStr = br.readLine();
                if (testStr == null || "" == testStr) {

                    break;
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        }

        try {
            // Clearing the buffer means a later extraction reads only newer entries; this runs
            // even when reading failed.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return number;
    }

}
