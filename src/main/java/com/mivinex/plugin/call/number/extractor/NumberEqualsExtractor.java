/*
 * Reads a phone number from Debug-level system log lines of the form "number=...", skips lines
 * that contain "null" or "call_count=0", then clears the log buffer.
 */
package com.mivinex.plugin.call.number.extractor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <li>D/ViberBroadcastReceiver( 3768): call_count=1</li>
 * <li>D/ViberBroadcastReceiver( 3768): phoneCallState=IDLE</li>
 * <li>D/ViberBroadcastReceiver( 3768): extraState=IDLE</li>
 * <li>D/ViberBroadcastReceiver( 3768): number=10086</li>
 */
public class NumberEqualsExtractor extends PhoneNumberExtractor {

    private static final String[] models = new String[] {

    "Hisense"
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
                // Both exclusions are tested on the whole line, so "number=null" or a line
                // carrying "call_count=0" is ignored; the last remaining match wins.
                if (testStr.contains("number=") && !testStr.contains("null")
                        && !testStr.contains("call_count=0")) {
                    // Text from "number=" to the line's end is kept; for example, "D/Tag( 3768):
                    // number=100 86" yields "10086" after the prefix and spaces are removed, and
                    // dashes are not stripped here.
                    number = testStr.substring(testStr.indexOf("number="));
                    number = number.replace("number=", "");
                    number = number.replace(" ", "");
                }
                testStr = br.readLine();
                if (testStr == null || "" == testStr) {

                    break;
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            // A read failure discards any number already found.
            number = null;
        }

        try {
            // Clearing the buffer keeps the next extraction from rereading these lines.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return number;
    }
}
