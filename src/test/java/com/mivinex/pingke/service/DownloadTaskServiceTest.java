/*
 * Runs DownloadTaskService directly with a callback registered under the task's id, and records in
 * heard a word for each callback method the service calls. Each test can then assert the exact
 * sequence. In one case a complete zip is placed on disk before the request, and a single done
 * with its path is expected, with no start. In the other, a local socket promises 1000 bytes,
 * sends 100 and closes, and start then failed is expected. request builds and binds the service,
 * registers the callback, runs the preparation step, then sends the task.
 */
package com.mivinex.pingke.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.Md5Utils;
import com.mivinex.pingke.model.vo.BaseDownloadTask;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A theme zip asked of DownloadTaskService, as a list row asks for it: what its callback hears. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskServiceTest {

    /**
     * Each test gets a fresh instance of the class, so this list holds one test's events only.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void zipAlreadyOnDiskIsReportedWithItsPath() throws Exception {
        File zip = new File("stubs/server/data/themes/T1005.zip");
        // The URL's file name is the zip's own MD5, and the same MD5 is given as the expected
        // checksum, so the copied file counts as finished.
        String url = "http://files.example/theme/" + Md5Utils.computeMd5(zip) + ".zip";
        File file = new File(AppPaths.styleDir, CommonUtils.getFileName(url));
        request(url, Md5Utils.computeMd5(zip), () -> Files.copy(zip.toPath(), file.toPath()));

        assertEquals(Arrays.asList("done " + file.getAbsolutePath()), heard);
    }

    @Test
    public void connectionLostPartWayIsReportedAsFailed() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getLocalPort for the
        // URL.
        ServerSocket server = new ServerSocket(0);
        Thread answers = new Thread(() -> {
            // Loops over connections because the service connects twice; closing the server socket
            // makes accept throw, which ends the thread.
            while (true) {
                try (Socket s = server.accept()) {             // the length probe, then the download
                    InputStream in = s.getInputStream();
                    for (int c, n = 0; n < 4 && (c = in.read()) >= 0; ) {     // up to the blank line
                        // Counts matched characters of CRLF CRLF: a match moves n up, a stray CR
                        // restarts at 1, anything else resets to 0. For "\r\n\r\n", n goes 1, 2,
                        // 3, 4 and the loop ends with the request headers read.
                        n = c == "\r\n\r\n".charAt(n) ? n + 1 : c == '\r' ? 1 : 0;
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 206 Partial Content\r\nContent-Type: application/zip\r\nContent-Length: 1000\r\n"
                            + "Content-Range: bytes 0-999/1000\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[100]);                   // the connection drops after 100 of 1000 bytes
                } catch (Exception closed) {
                    return;
                }
            }
        });
        answers.start();
        try {
            // The checksum never comes into play because the file never completes, and the empty
            // step leaves nothing on disk beforehand.
            request("http://127.0.0.1:" + server.getLocalPort() + "/theme/cut.zip", "0123456789abcdef", () -> { });
            // Gives the service's download thread time to hit the cut connection and report it
            // before the server socket is closed.
            AppStart.settle(2000);
        } finally {
            server.close();
        }

        assertEquals(Arrays.asList("start", "failed"), heard);
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so the preparation lambda can call
     * Files.copy.
     */
    interface Step {
        void run() throws Exception;
    }

    /** The service asked for the url, with a callback that notes what it hears; before runs once the service is up. */
    private void request(String url, String md5, Step before) throws Exception {
        AppStart.device();
        // The service is only created, not started; onStartCommand is called by hand below once
        // the callback and file are in place.
        DownloadTaskService service = Robolectric.buildService(DownloadTaskService.class).create().get();
        ((DownloadTaskApi) service.onBind(new Intent())).setCallback("theme", new EventReporter() {
            @Override public void sendCount(String u, int rId) { heard.add("start"); }
            @Override public void sendCoords(String u, int rId, int percent) { heard.add("resume"); }
            @Override public void sendNamed(String u, int rId, String localPath) { heard.add("done " + localPath); }
            // Progress callbacks are ignored so the recorded sequence does not depend on how many
            // progress updates arrive.
            @Override public void sendPeriodic(String u, int rId, int percent) { }
            @Override public void sendPeriodicNamed(String u, int rId, String error) { heard.add("failed"); }
        });
        // Runs after the callback is registered and before the task is sent, so a file it creates
        // is already present when the service checks.
        before.run();
        BaseDownloadTask task = new BaseDownloadTask();
        // The same key passed to setCallback above.
        task.id = "theme";
        task.url = url;
        task.md5 = md5;
        service.onStartCommand(new Intent(service, DownloadTaskService.class).putExtra("base_task", task), 0, 1);
    }
}
