/*
 * Covers app start and the main screen under Robolectric. It checks the splash's timed hand-off to
 * MainPageActivity, even when its ticks pile up; each card's target activity and extra; the
 * rate-us store link and its web fallback; and back going through ExitActivity to close the app,
 * with and without an ads.json. The next helper polls with TestFiles.waitFor for the latest
 * started intent, so it also catches starts that follow posted or background work.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.ralrodor.pdf.converter.activities.AllPDFFilesListActivity;
import com.ralrodor.pdf.converter.activities.AllPdfFilesCreationsActivity;
import com.ralrodor.pdf.converter.activities.MainPageActivity;
import com.ralrodor.pdf.converter.activities.MergedPDFListActivity;
import com.ralrodor.pdf.converter.activities.SplashActivity;
import com.ralrodor.pdf.converter.crop_image.CameraActivity;
import com.ralrodor.pdf.converter.customGallery.PhotoPickerActivity;
import com.ralrodor.pdf.converter.exitpage_new.ExitActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The start command: the launcher intent opens the splash, whose ticks lead to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainPage() throws Exception {
        host.MediaStoreStandIn.register();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Intent next = null;
        // Polls up to 200 times, 100 ms apart, so the splash gets about 20 seconds of real time to
        // start the next screen.
        for (int i = 0; i < 200 && next == null; i++) {
            // The sleep is real time, not looper time, because the test expects the ticks to
            // arrive as real time passes; the idle then runs whatever they posted.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        // Builds the main screen from the exact intent the splash sent and checks that its gallery
        // button is there.
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.gallery_btn));
    }

    /** Ticks that queue up behind a busy main thread past the 6th still leave the splash, once. */
    @Test
    public void busyMainThreadStillLeavesSplashOnce() throws Exception {
        host.MediaStoreStandIn.register();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // 7.5 s of real time with the main looper never run lets every tick pile up past the sixth
        // before any of them is handled.
        Thread.sleep(7500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainPageActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // Null here shows that the piled-up ticks started the main screen only once.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** With all-files access and the camera allowed, each card starts its screen; rate us falls back to the web page. */
    @Test
    public void cardsOpenTheirScreens() throws Exception {
        host.MediaStoreStandIn.register();
        // All-files access (Robolectric 4.18 has no setIsExternalStorageManager): a storage volume and the op allowed.
        ShadowEnvironment.addExternalDir("storage");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The camera card is expected to start CameraActivity directly once CAMERA is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Each row holds a button id, the expected activity, an extra key to check (null skips the
        // check) and that extra's expected value. invert and compress share the compress key and
        // differ only by false against true; creations passes -1 under creation_fragment.
        Object[][] cards = {
                {R.id.camera_btn, CameraActivity.class, null, null},
                {R.id.gallery_btn, PhotoPickerActivity.class, null, null},
                {R.id.pdf_to_image_btn, AllPDFFilesListActivity.class, "pdftoimage", true},
                {R.id.pdf_rotate, AllPDFFilesListActivity.class, "rotate", true},
                {R.id.extract_text, AllPDFFilesListActivity.class, "extract_text", true},
                {R.id.compress, AllPDFFilesListActivity.class, "compress", true},
                {R.id.invert, AllPDFFilesListActivity.class, "compress", false},
                {R.id.pdf_remove, AllPDFFilesListActivity.class, "rearrange", true},
                {R.id.remove_password, AllPDFFilesListActivity.class, "removepassward", true},
                {R.id.pdf_merge, MergedPDFListActivity.class, null, null},
                {R.id.creations_btn, AllPdfFilesCreationsActivity.class, "creation_fragment", -1},
        };
        for (Object[] card : cards) {
            main.findViewById((int) card[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each card reads only its
            // own start.
            Intent started = next(main);
            assertEquals(((Class<?>) card[1]).getName(), started.getComponent().getClassName());
            if (card[2] != null) {
                // get returns the boxed value, so Boolean and Integer expectations are compared
                // with equals.
                assertEquals(card[3], started.getExtras().get((String) card[2]));
            }
        }
        main.findViewById(R.id.rate_us_btn).performClick();
        // The first click still records the market intent, because by default Robolectric starts
        // any intent without checking that something resolves it.
        assertEquals("market://details?id=com.ralrodor.pdf.converter", next(main).getDataString());
        // No store app: the web page opens instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.app_url)));
        // An empty ResolveInfo is enough to make the web uri resolve.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // With checkActivities on, starting an intent that nothing resolves throws, so the market
        // link now fails and the app opens the web page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.rate_us_btn).performClick();
        assertEquals(web.getData(), next(main).getData());
    }

    /** Back opens the exit screen; with no ads.json it answers at once and the main screen closes. */
    @Test
    public void backClosesTheApp() throws Exception {
        host.MediaStoreStandIn.register();
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Back is expected to start ExitActivity for a result rather than close the screen itself.
        main.onBackPressed();
        Intent exitIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ExitActivity.class.getName(), exitIntent.getComponent().getClassName());
        // With no ads.json present, ExitActivity sets RESULT_OK and finishes during setup.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        // Robolectric does not pass results between activities, so the test hands ExitActivity's
        // code and data to main itself; main then finishes.
        shadowOf(main).receiveResult(exitIntent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        assertTrue(main.isFinishing());
    }

    /** An ad whose link is short still shows on the exit screen, and Exit then closes the app. */
    @Test
    public void exitScreenShowsShortLinkAd() throws Exception {
        // The test puts ads.json and the icon it names in .ExampleStudio/ads under the app's
        // external files folder, where ExitActivity reads them.
        File ads = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".ExampleStudio/ads");
        ads.mkdirs();
        File icon = TestFiles.image(new File(ads, "icon.png"), 48, 48, Color.BLUE);
        // local_url names the icon file written just above, and app_link is a short link, the case
        // under test; app_icon is left empty.
        JSONObject ad = new JSONObject().put("app_name", "Notes").put("local_url", icon.getPath())
                .put("app_link", "https://n.example").put("app_icon", "").put("version", 1);
        // The file holds one object whose data array carries the single ad.
        Files.write(new File(ads, "ads.json").toPath(), ("{\"data\":[" + ad + "]}").getBytes());
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // The ad's name shows in the first title, so the short link did not make the screen drop
        // the ad.
        assertEquals("Notes", ((TextView) exit.findViewById(R.id.app_title_1)).getText().toString());
        exit.findViewById(R.id.exit).performClick();
        // Exit answers RESULT_OK, the same code that closes main in backClosesTheApp.
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
    }

    /**
     * Waits up to about 20 seconds for a started activity and returns its intent, or null after
     * the timeout. The one-slot array lets the lambda keep the intent it took from the queue.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        TestFiles.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
