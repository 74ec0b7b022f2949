/*
 * Scans the Info-level system log dump for a "phoneNumber:" line whose value does not contain
 * "null", returns the first such value, and clears the log buffer afterwards.
 */
package com.mivinex.plugin.call.number.extractor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PhoneNumberFieldExtractor extends PhoneNumberExtractor {

    private static final String[] models = new String[] {

    "mt810"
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
            int i = 0;
            while (testStr != null) {
                i++;
                // This extractor stops at the first usable match; a match whose text still
                // contains "null" is passed over and scanning continues.
                if (testStr.contains("phoneNumber:")) {
                    // Example: "I/X: phoneNumber: 12 345" gives "phoneNumber: 12 345", then
                    // "12345" after the marker and spaces are removed; dashes are kept.
                    number = testStr.substring(testStr.indexOf("phoneNumber:"));
                    if (number != null && !number.contains("null")) {
                        number = number.replace("phoneNumber:", "");
                        number = number.replace(" ", "");
                        break;
                    }

                }
                testStr = br.readLine();
                if (testStr == null || "" == testStr) {

                    // Reaching the end of the dump without a usable match returns null, even if a
                    // "null" match was seen earlier.
                    number = null;
                    break;
                }

            }
        } catch (IOException ie) {
            ie.printStackTrace();
            number = null;
        }

        try {
            // The buffer is cleared after every attempt so later reads start with newer entries.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return number;
    }

}
