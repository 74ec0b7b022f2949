package com.mivinex.plugin.call.number.extractor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <li>I/khao ( 432): [LawCall] : (CallDB)updateNumberandDate...</li>
 * <li>I/khao ( 432): [LawCall] : (CallDB)updateNumberandDate..number: 10001</li>
 * <li>I/khao ( 432): [LawCall] : (CallDB)updateNumberandDate..ContentValues:
 * 10001</li> <li>I/khao ( 432): [LawCall] : mCallActionList.put name:</li>
 * <li>I/khao ( 432): [LawCall] : (CallDB)updateNumberandDate...</li> <li>D/ PhoneApp(
 * 9906): notificationMgr.notifyMissedCall</li> <li>D/MtkPhoneApp( 9906):
 * PhoneGlobals: updating notifications for MMI complete message...</li>
 * <li>D/MtkPhoneApp( 9906): phoneMgr.getSubIdCount(): subCount: 1
 * ,phoneCount: 1</li> <li>D/MtkPhoneApp( 9906): not in 3/4G mode</li>
 * <li>W/MtkPhoneApp( 9906): MMI code is null when updateMwiIndicatorForSub got
 * called ,sub = 0</li> <li>D/MtkPhoneApplication( 9906): getMmiCustomMessage:
 * Not CU card.</li>
 */
public class NumberFieldExtractor extends PhoneNumberExtractor {

    /**
     * Keywords are lowercased before comparison, so the mixed case here does not matter.
     */
    private static final String[] models = new String[] {

            "AND75", "pe10", "ae710", "he n6e", "OMAP_SS", "i9008", "9900", "a68e"
    };

    @Override
    public String[] getKeywords() {
        return models;
    }

    /**
     * Scans the Debug-level log for "number:" and keeps the last qualifying line. For example,
     * "updateNumberandDate..number: 10001" gives "10001".
     */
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
                // Lines containing "null" anywhere or "call_count=0" are skipped, so they never
                // replace a number already found.
                if (testStr.contains("number:") && !testStr.contains("null")
                        && !testStr.contains("call_count=0")) {
                    number = testStr.substring(testStr.indexOf("number:"));
                    number = number.replace("number:", "");
                    number = number.replace(" ", "");
                }
                testStr = br.readLine();
                if (testStr == null || "" == testStr) {

                    break;
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            // A read failure returns null.
            number = null;
        }

        try {
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return number;
    }

}
