/*
 * Tests the start flow of DoorbellScreenSplash. A first run requests storage permissions, starts
 * NativeService and, one second after onResume, shows the UserNoticeDialog. A later run, marked by
 * facedatestart_size = 1 in the static preferences DoorbellScreenSplash.sp, opens
 * CamtriggaActivity after one second, or at once on GO_INTO_CAMERA_SCREEN. Preferences are cleared
 * before each test and the default Locale is restored after it. posted and oneSecond sync with
 * onResume's thread before advancing the looper clock.
 */
package org.zenrarel.cta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.callenia.view.R;
import com.callenia.view.UserNoticeDialog;
import com.callenia.view.WsLoadWebActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is created, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void firstRun() {
        // Empty preferences mean a first run, so the notice path is taken unless a test writes the
        // flag.
        DoorbellScreenSplash.sp.edit().clear().commit();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Waits (bounded) until onResume's thread has posted its delayed work to the main looper. */
    private static ShadowLooper posted() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        for (int i = 0; i < 200 && main.getNextScheduledTaskTime().isZero(); i++) Thread.sleep(10);
        return main;
    }

    private static void oneSecond() throws InterruptedException {
        // Advances exactly the splash's one-second delay.
        posted().idleFor(Duration.ofSeconds(1));
    }

    private DoorbellScreenSplash grantedSplash() throws InterruptedException {
        // Granted before the build, so the splash must not request anything.
        shadowOf(app).grantPermissions(STORAGE);
        DoorbellScreenSplash splash = Robolectric.buildActivity(DoorbellScreenSplash.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        return splash;
    }

    private static UserNoticeDialog shownNotice() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UserNoticeDialog && d.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        return (UserNoticeDialog) d;
    }

    private static void assertStarted(ShadowActivity s, Class<?> cls) {
        assertEquals(cls.getName(), s.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks the request and the service start, then that no notice appears while the request is
     * open. Results arrive as on a device: pause, result, resume, then another second passes.
     */
    private void answer(ActivityController<DoorbellScreenSplash> c, int... results) throws InterruptedException {
        ShadowActivity s = shadowOf(c.get());
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", s.getNextStartedActivity().getAction());
        assertEquals(NativeService.class.getName(), s.getNextStartedService().getComponent().getClassName());
        ShadowActivity.PermissionsRequest asked = s.getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        oneSecond();
        assertNull(ShadowDialog.getLatestDialog());
        c.pause();
        c.get().onRequestPermissionsResult(asked.requestCode, STORAGE, results);
        c.resume();
        oneSecond();
    }

    @Test
    public void firstRunAsksStoragePermissionThenShowsNotice() throws InterruptedException {
        ActivityController<DoorbellScreenSplash> c = Robolectric.buildActivity(DoorbellScreenSplash.class).setup();
        // Granted only after the build, so the request has already been made; both results are 0,
        // PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(STORAGE);
        answer(c, 0, 0);
        shownNotice();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionOpensAppSettingsAndGoesOnToNotice() throws InterruptedException {
        ActivityController<DoorbellScreenSplash> c = Robolectric.buildActivity(DoorbellScreenSplash.class).setup();
        shadowOf(app).grantPermissions(STORAGE[0]);
        // Write is answered with -1, PERMISSION_DENIED: the app opens its own details settings
        // page and still shows the notice.
        answer(c, 0, -1);
        Intent settings = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.callenia.view", settings.getDataString());
        shownNotice();
    }

    @Test
    public void laterRunOpensCameraAfterOneSecond() throws InterruptedException {
        // Value 1 marks the notice as accepted on an earlier run.
        DoorbellScreenSplash.sp.edit().putInt("facedatestart_size", 1).commit();
        DoorbellScreenSplash splash = grantedSplash();
        ShadowLooper main = posted();
        // 900 ms is not enough; the next 100 ms reaches one second and opens the camera screen.
        main.idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        main.idleFor(Duration.ofMillis(100));
        assertStarted(shadowOf(splash), CamtriggaActivity.class);
        assertTrue(splash.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // The content root must fit system windows.
        assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).getFitsSystemWindows());
    }

    @Test
    public void skipWithinTheSecondOpensTheCameraOnce() throws InterruptedException {
        DoorbellScreenSplash.sp.edit().putInt("facedatestart_size", 1).commit();
        DoorbellScreenSplash splash = grantedSplash();
        ShadowLooper main = posted();
        // The broadcast opens the camera screen at once; the delayed start still pending must not
        // open it a second time.
        app.sendBroadcast(new Intent(DoorbellScreenSplash.GO_INTO_CAMERA_SCREEN));
        main.idle();
        assertStarted(shadowOf(splash), CamtriggaActivity.class);
        main.idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreeRemembersAndOpensCamera_disagreeFinishesAndKills() throws InterruptedException {
        DoorbellScreenSplash splash = grantedSplash();
        oneSecond();
        // Agreeing stores facedatestart_size 1, opens the camera screen and finishes.
        shownNotice().findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DoorbellScreenSplash.sp.getInt("facedatestart_size", 0));
        assertStarted(shadowOf(splash), CamtriggaActivity.class);
        assertTrue(splash.isFinishing());

        // Preferences and dialogs are reset so the second half runs as a new first run with
        // exactly one dialog shown.
        DoorbellScreenSplash.sp.edit().clear().commit();
        ShadowDialog.reset();
        splash = grantedSplash();
        oneSecond();
        shownNotice().findViewById(R.id.negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Disagreeing finishes, kills the process, stores nothing and starts nothing.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, DoorbellScreenSplash.sp.getInt("facedatestart_size", 0));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noticeLinksOpenPrivacyAndTermsPages() throws Exception {
        grantedSplash();
        oneSecond();
        TextView notice = shownNotice().findViewById(R.id.notice);
        Spanned text = (Spanned) notice.getText();
        // Two clickable spans, privacy first and terms second, matching pages[] and titles[].
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = {"privacy/privacy_", "service/service_"};
        String[] titles = {"<<Privacy Policy>>", "<<Terms of Service>>"};
        // Locale to page suffix: US gives en, CHINA gives cn, TAIWAN gives en, so the privacy link
        // under CHINA opens privacy/privacy_cn.html.
        Object[][] locales = {{Locale.US, "en"}, {Locale.CHINA, "cn"}, {Locale.TAIWAN, "en"}};
        for (int i = 0; i < 2; i++) {
            ClickableSpan link = links[i];
            assertEquals(titles[i], text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            for (Object[] l : locales) {
                Locale.setDefault((Locale) l[0]);
                link.onClick(notice);
                Intent web = shadowOf(app).getNextStartedActivity();
                String page = pages[i] + l[1] + ".html";
                assertEquals(WsLoadWebActivity.class.getName(), web.getComponent().getClassName());
                assertEquals("file:///android_asset/" + page, web.getStringExtra("WEB_HTML"));
                // WEB_TYPE must be true for privacy and false for terms; the default is the
                // opposite value, so a missing extra fails.
                assertEquals(i == 0, web.getBooleanExtra("WEB_TYPE", i != 0));

                WsLoadWebActivity a = Robolectric.buildActivity(WsLoadWebActivity.class, web).setup().get();
                assertEquals(web.getStringExtra("WEB_HTML"),
                        shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
                // The title is the link text without the doubled angle brackets: "<<Privacy
                // Policy>>" becomes "Privacy Policy".
                String title = titles[i].substring(2, titles[i].length() - 2);
                assertEquals(title, ((TextView) a.findViewById(R.id.title)).getText().toString());
                try (InputStream in = app.getAssets().open(page)) {
                    String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    // The asset's lang attribute must match its suffix: cn pages declare zh-CN, en
                    // pages en.
                    assertTrue(html.contains("lang=\"" + (l[1].equals("cn") ? "zh-CN" : "en") + "\""));
                }
            }
        }
    }
}
