/*
 * Reads the incoming number from "- info.phoneNumber" lines of the system log in the documented
 * format, keeps the last such line, and clears the log afterwards.
 */
package com.mivinex.plugin.call.number.extractor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <li>D/CallerInfo( 1402): Received CallerInfo for 10086</li>
 * <li>D/CallerInfo( 1402): - info.phoneNumber = 10086</li>
 * <li>D/CallerInfo( 1402): - info.name = null</li>
 * <li>D/CallerInfo( 1402): - info.phoneLabel = null</li>
 * <li>D/CallerInfo( 1402): - info.numberType = 0</li>
 * <li>D/CallerInfo( 1402): - info.numberLabel = null</li>
 * <li>D/CallerInfo( 1402): - info.photoResource = 0</li>
 */
public class CallerInfoExtractor extends PhoneNumberExtractor {

    private static final String[] models = new String[] {

    "x920"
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
            // The filter spec asks for the CallerInfo tag at Debug priority; -d dumps the buffer
            // and exits.
            commandLine.add("CallerInfo:D");
            Process process = Runtime.getRuntime().exec(
                    commandLine.toArray(new String[commandLine.size()]));
            if (null == process) {
                return null;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()),
                    1024);
            String testStr = br.readLine();
            while (testStr != null) {
                if (testStr.contains("- info.phoneNumber")) {
                    // Trace for "D/CallerInfo( 1402): - info.phoneNumber = 12345": the substring
                    // from the marker is "- info.phoneNumber = 12345", removing the marker leaves
                    // " = 12345", and stripping "-", "=" and spaces gives "12345"; dashes inside
                    // the number are removed too.
                    number = testStr.substring(testStr.indexOf("- info.phoneNumber"));
                    number = number.replace("- info.phoneNumber", "");
                    number = number.replace("-", "");
                    number = number.replace("=", "");
                    number = number.replace(" ", "");
                }
                testStr = br.readLine();
                if (testStr == null || "" == testStr) {

                    break;
                }
            }
        } catch (IOException ie) {
            // On failure, number keeps whatever was parsed before the exception.
            ie.printStackTrace();
        }

        try {
            // Clears the buffer so the next extraction reads only newer entries.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return number;
    }

}
