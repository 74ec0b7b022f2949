/*
 * Robolectric tests of the theme detail screen, driven through AppStart and the stub
 * ReplacementServer: they open details from the tab lists or straight from an Intent, tap the
 * status button to buy, and read the outcome back from the server's purchase record, the local
 * StyleDetail and Person tables, the theme store and the activities started. detail builds and
 * launches the Intent, clickStatus taps the buy button and waits for the request and any download
 * after it, and started drains AppStart's record of started activities to find one type. The image
 * tests call AsyncImageLoader and HttpManager against chunked, gzipped and missing files, and the
 * last test checks BitmapUtils sampling, scaling and EXIF turning.
 */
package com.mivinex.pingke.activity;

import static com.mivinex.pingke.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.appwidget.fragment.MainTabsPage;
import com.mivinex.pingke.appwidget.view.dialog.BuySuccessDialog;
import com.mivinex.pingke.appwidget.view.dialog.ChargeDialog;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.util.BitmapUtils;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.mivinex.plugin.call.callshow.ThemeStore;
import com.prirara.call.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;

/** Theme detail: what it shows, buying (free, gold, charm), and the preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeDetailActivityTest {

    /**
     * The application context that the table helpers and preferences share with the activities
     * under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensFromTheListsAndShowsTheTheme() throws Exception {
        AppStart.run();
        StyleDetailTableHelper table = new StyleDetailTableHelper(app);
        MainTabsPage tabs = AppStart.tabs();
        tabs.findViewById(R.id.hot_1).performClick();
        // The first hot tile opens the first theme of buy type 16, passed as its server id.
        assertEquals(table.listByBuyType(16).get(0).serverId, AppStart.nextStarted().getStringExtra("styleDetailId"));
        tabs.findViewById(R.id.boutique_pager).performClick();
        // The wait lets the pager switch to the boutique tab and fill its list before the item
        // click.
        AppStart.settle(1000);
        ((ListView) tabs.getFragment(1).getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent item = AppStart.nextStarted();
        StyleDetail style = table.findByServerId(item.getStringExtra("styleDetailId"));
        assertEquals(table.listByBuyType(2).get(0).serverId, style.serverId);

        ThemeDetailActivity detail = (ThemeDetailActivity) AppStart.launch(item);
        AppStart.settle(1500);
        AppStart.save(detail.getWindow().getDecorView(), "ThemeDetailActivity");
        assertEquals(style.title, text(detail, R.id.theme_title));
        // The type text is looked up in AppPaths.hints by the theme's optType.
        assertEquals(AppPaths.hints[style.optType], text(detail, R.id.theme_type));
        assertEquals(style.level, (int) ((RatingBar) detail.findViewById(R.id.theme_level)).getRating());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.previews)).getChildCount());
        started(null);                                              // an owned theme may have applied itself
        // Only three related themes (buy type 8) exist, so only like_1 to like_3 have a theme
        // behind them.
        assertEquals(3, table.listByBuyType(8).size());
        detail.findViewById(R.id.like_5).performClick();           // no fifth related theme: nothing opens
        assertEquals(null, AppStart.nextStarted());
        detail.findViewById(R.id.like_1).performClick();
        assertEquals(table.listByBuyType(8).get(0).serverId, AppStart.nextStarted().getStringExtra("styleDetailId"));
    }

    @Test
    public void buysFreeGoldAndCharmThemes() throws Exception {
        AppStart.run();
        ReplacementServer server = AppStart.server();
        long mid = PreferenceHelper.getMid(app);
        // Adding the negative of each current balance leaves this member with zero gold and zero
        // charm, so each purchase below starts from known amounts.
        server.addGold(mid, -server.gold(mid));
        server.addCharm(mid, -server.charm(mid));

        ThemeDetailActivity free = detail("T1001", false);          // free: bought, fetched, applied
        assertEquals(app.getString(R.string.free), text(free, R.id.theme_status_txt));
        clickStatus(free);
        // server.purchase gives null when nothing was bought (asserted below for the gold and
        // charm themes) and 0 for this free purchase.
        assertEquals(Long.valueOf(0), server.purchase(mid, "T1001"));
        assertEquals("T1001", PreferenceHelper.getCurrStyleId(app));
        assertTrue(ThemeStore.getInstance(app).hasTheme("T1001"));
        // After the theme is applied the app goes on to SetPhotoActivity.
        assertEquals(SetPhotoActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());

        ThemeDetailActivity gold = detail("T1006", false);          // too little gold: charge
        clickStatus(gold);
        Dialog charge = ShadowDialog.getLatestDialog();
        assertTrue(charge instanceof ChargeDialog && charge.isShowing());
        assertTrue(charge.findViewById(R.id.confirm).getWidth() >= 100);             // drawn at a readable width
        charge.findViewById(R.id.confirm).performClick();
        Intent page = AppStart.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The confirm button opens the charge web page for this member's id.
        assertTrue(page.getStringExtra("url").startsWith(AppPaths.apiUrl + "/doc/wap/iapppay.html?mid=" + mid));
        // Nothing is bought while the gold is short.
        assertEquals(null, server.purchase(mid, "T1006"));
        server.addGold(mid, 100);
        clickStatus(gold);
        assertTrue(containsBuySuccess());
        // Starting from zero, adding 100 and being left with 20 means the theme cost 80 gold; the
        // server and the local person row must both show 20.
        assertEquals(20, server.gold(mid));
        assertEquals(20, new PersonTableHelper(app).findByMid(mid).goldCoin);
        // Status 1 marks the local row as bought.
        assertEquals(1, new StyleDetailTableHelper(app).findByServerId("T1006").status);

        ThemeDetailActivity charm = detail("T1003", true);          // opened from the limited list
        clickStatus(charm);
        // With zero charm the limited theme also asks for a charge.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChargeDialog);
        assertEquals(null, server.purchase(mid, "T1003"));
        server.addCharm(mid, 60);
        clickStatus(charm);
        // A limited purchase records an expiry time in the future rather than 0, and that same
        // time is copied into the local row's expiredTime.
        assertTrue(server.purchase(mid, "T1003") > System.currentTimeMillis());
        assertEquals(server.purchase(mid, "T1003").longValue(), new StyleDetailTableHelper(app).findByServerId("T1003").expiredTime);
        assertEquals(60, new PersonTableHelper(app).findByMid(mid).uCharisma);
    }

    @Test
    public void previewShowsTheCallScreen() throws Exception {
        AppStart.run();
        ThemeDetailActivity detail = detail("T1002", false);
        View first = ((ViewGroup) detail.findViewById(R.id.previews)).getChildAt(0);
        // The tap is given in the previews group's coordinates, which is what a child's left and
        // top are measured in, so it lands on the centre of the first preview.
        AppStart.tap(detail.findViewById(R.id.previews), first.getLeft() + first.getWidth() / 2, first.getTop() + first.getHeight() / 2);
        AppStart.settle(1500);
        // started skips any other activity started before the preview.
        Intent preview = started(ThemePreviewActivity.class);

        ThemePreviewActivity screen = (ThemePreviewActivity) AppStart.launch(preview);
        AppStart.settle(1500);
        AppStart.save(screen.getWindow().getDecorView(), "ThemePreviewActivity");
        View shown = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown instanceof RelativeLayout);                // the built-in call screen
    }

    @Test
    public void missingOrBrokenZipIsFetchedAgain() throws Exception {
        AppStart.runAs("theme-zip");
        StyleDetailTableHelper table = new StyleDetailTableHelper(app);
        StyleDetail style = table.findByServerId("T1001");
        String zipUrl = style.zipUrl;
        // The zip is cached under styleDir by the file name of its URL, so deleting it forces a
        // download.
        File zip = new File(AppPaths.styleDir + CommonUtils.getFileName(zipUrl));
        zip.delete();
        style.zipUrl = "http://files.example/theme/gone.zip";                 // a zip the file host does not have
        // Saving the row with a URL the file host lacks makes every download of this theme fail.
        table.updateByServerId(style);

        ThemeDetailActivity detail = detail("T1001", false);
        View first = ((ViewGroup) detail.findViewById(R.id.previews)).getChildAt(0);
        AppStart.tap(detail.findViewById(R.id.previews), first.getLeft() + first.getWidth() / 2, first.getTop() + first.getHeight() / 2);
        AppStart.settle(1500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());               // the preview's loading closes
        clickStatus(detail);                                                   // bought; the zip does not come
        assertEquals(app.getString(R.string.download_fail), text(detail, R.id.theme_status_txt));
        detail.findViewById(R.id.theme_status).performClick();                 // a tap downloads again
        // Right after the tap, before settling, the status already reads downloading.
        assertEquals(app.getString(R.string.downloading), text(detail, R.id.theme_status_txt));
        AppStart.settle(1500);
        assertEquals(app.getString(R.string.download_fail), text(detail, R.id.theme_status_txt));

        style = table.findByServerId("T1001");
        // Restoring the real URL lets the next opening fetch the zip.
        style.zipUrl = zipUrl;
        table.updateByServerId(style);
        detail("T1001", false);                                                // owned, no zip yet: fetched and applied
        AppStart.settle(1000);
        assertTrue(started(SetPhotoActivity.class) != null);
        // The full size is kept so the truncation can be judged: after the next opening the file
        // must be back at this length, showing a short zip was fetched again rather than applied.
        long size = zip.length();
        RandomAccessFile cut = new RandomAccessFile(zip, "rw");
        cut.setLength(size / 2);                                               // a zip cut short
        cut.close();
        detail("T1001", false);
        AppStart.settle(1000);
        assertEquals(size, zip.length());
        assertTrue(started(SetPhotoActivity.class) != null);
    }

    /**
     * Opens a detail by server id; buyType 1 is added only when the opening stands for the limited
     * list, which the charm purchase relies on. The one-second wait lets the screen finish loading
     * before the caller reads it.
     */
    private ThemeDetailActivity detail(String id, boolean limitedList) throws Exception {
        Intent intent = new Intent(app, ThemeDetailActivity.class).putExtra("styleDetailId", id);
        if (limitedList) {
            intent.putExtra("buyType", 1);
        }
        ThemeDetailActivity detail = (ThemeDetailActivity) AppStart.launch(intent);
        AppStart.settle(1000);
        return detail;
    }

    /**
     * The 2.5 second wait covers the buy request plus any fetch and apply that follow it.
     */
    private static void clickStatus(ThemeDetailActivity detail) throws Exception {
        detail.findViewById(R.id.theme_status).performClick();
        AppStart.settle(2500);
    }

    /** The first activity of that type the app started (others skipped), or null once none is left. */
    private static Intent started(Class<?> type) {
        Intent next;
        // Each pass pulls one recorded start; the loop stops at the first whose class matches, or
        // at null when the record runs out, so with a null type it drains everything and returns
        // null.
        while ((next = AppStart.nextStarted()) != null && (type == null || !next.getComponent().getClassName().equals(type.getName()))) {
            // an activity this test does not follow
        }
        return next;
    }

    private static boolean containsBuySuccess() {
        // All shown dialogs are searched rather than the latest one, since another dialog may open
        // after the success dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BuySuccessDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void themeImageSentWithoutALengthIsShown() throws Exception {
        AppStart.device();
        ReplacementServer server = AppStart.server();
        android.graphics.Bitmap[] shown = new android.graphics.Bitmap[1];
        server.sendFilesChunked(true);                  // the cover streamed: chunked, no Content-Length
        try {
            com.mivinex.pingke.common.image.AsyncImageLoader.getInstance().loadImage(
                    "http://files.example/img/t1001_cover.png", (path, bitmap) -> shown[0] = bitmap, 3);
            AppStart.settle(1500);
        } finally {
            // Switching back in finally keeps later tests on normal responses even if loading
            // throws.
            server.sendFilesChunked(false);
        }
        // The callback writes into a one-element array because the lambda can only change state
        // through an effectively final reference.
        assertTrue(shown[0] != null);
    }

    @Test
    public void themeImageSentGzippedIsShown() throws Exception {
        AppStart.device();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
            // The cover is read from the stub data directory, relative to the working directory,
            // and packed in memory before the host starts.
            gzip.write(Files.readAllBytes(new File("stubs/server/data/images/t1002_cover.png").toPath()));
        }
        // Port 0 lets the system pick a free port, which the URL below reads back with
        // getAddress().getPort().
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", ex -> {                        // a file host that packs what it sends
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            // The declared length is the packed size, so the client must unpack the gzip body
            // itself to get a valid image.
            ex.sendResponseHeaders(200, packed.size());
            try (OutputStream out = ex.getResponseBody()) {
                packed.writeTo(out);
            }
        });
        files.start();
        Bitmap[] shown = new Bitmap[1];
        try {
            com.mivinex.pingke.common.image.AsyncImageLoader.getInstance().loadImage("http://127.0.0.1:"
                    + files.getAddress().getPort() + "/img/t1002_cover.png", (path, bitmap) -> shown[0] = bitmap, 3);
            AppStart.settle(1500);
        } finally {
            // stop(0) closes the host at once, whether or not loading succeeded.
            files.stop(0);
        }
        assertTrue(shown[0] != null);
    }

    @Test
    public void requestAfterAMissingImageStillGoesThrough() throws Exception {
        AppStart.server();
        com.mivinex.pingke.common.http.HttpManager http = com.mivinex.pingke.common.http.HttpManager.getInstance();
        // A file the host lacks yields null from responseToString.
        assertEquals(null, com.mivinex.pingke.common.http.HttpHelper.responseToString(
                http.executeGet("http://files.example/img/t1001_missing.png")));
        // The next request on the same HttpManager must still get a body, so the failed one left
        // nothing that blocks it.
        assertTrue(com.mivinex.pingke.common.http.HttpHelper.responseToString(
                http.executeGet("http://files.example/img/t1001_cover.png")) != null);
    }

    @Test
    public void aTurnedPhotoForThePreviewIsTurnedAndScaledToItsBox() throws Exception {
        File photo = File.createTempFile("turned", ".jpg");
        Bitmap taken = Bitmap.createBitmap(1200, 1000, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(photo);
        taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The orientation tag is written after compressing, so the pixels stay 1200 wide by 1000
        // high while the file says to turn them 90 degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap shown = BitmapUtils.loadScaledBitmap(photo.getPath(), 4, 300, 465);   // as the preview loads it
        assertEquals(465, shown.getWidth());            // 600x500 after sampling, scaled to 558x465, turned
        assertEquals(558, shown.getHeight());
    }
}
