/*
 * Robolectric tests that launch MainActivity through the manifest's launcher intent and check what
 * its WebView, dialogs, toasts, permission requests and network callbacks do. Before each test, a
 * local HTTPS config server is started that answers SITE as the site address, and it is stopped
 * afterwards. Most tests call start() first, which fills the shared activity and webView fields
 * and waits for the main page to load. The tests then drive the clients registered on the WebView
 * and the network callbacks registered on ConnectivityManager directly. They read the results back
 * through Robolectric shadows.
 */
package com.melvevel.uniquebattlebd;

import static com.melvevel.uniquebattlebd.AppLauncher.awaitLoad;
import static com.melvevel.uniquebattlebd.AppLauncher.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpsServer;

import domainconfig.DomainConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The address the config server hands out. Every expected page URL is built on it, for example
     * SITE + "/main.php".
     */
    private static final String SITE = "https://site.example";
    /**
     * The asset page shown when the site can't be reached. Its last path segment, offline.html, is
     * the asset file opened by the load-error test.
     */
    private static final String OFFLINE = "file:///android_asset/offline.html";

    private HttpsServer server;
    private MainActivity activity;
    private WebView webView;

    /**
     * Runs before each launch so the app's address fetch at startup gets an answer. Tests that
     * need a failed fetch stop the server first.
     */
    @Before
    public void startConfigServer() throws Exception {
        server = DomainConfigServer.start(SITE);
    }

    @After
    public void stopConfigServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * awaitLoad with null waits until any URL has been loaded at all. The main-page check then
     * confirms the fetched address was used. The helpers below rely on activity and webView being
     * set here or by launch().
     */
    private void start() throws Exception {
        activity = launch();
        webView = activity.findViewById(R.id.webView);
        assertEquals(SITE + "/main.php", awaitLoad(activity, null));
    }

    /**
     * Reads the same Android id the app reads, so expected URLs can carry the identical value.
     */
    private String androidId() {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void startSetsUpWebViewAndLoadsMainPageOfConfiguredSite() throws Exception {
        start();
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertFalse(settings.getAllowFileAccess());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
        assertNotNull(shadowOf(webView).getWebViewClient());
    }

    @Test
    public void failedFetchShowsOfflinePageAndFetchesAgainWhenNetworkReturns() throws Exception {
        // Stopping and nulling the server before launch makes the address fetch fail. Nulling it
        // also keeps the @After method from stopping it again.
        server.stop(0);
        server = null;
        activity = launch();
        assertEquals(OFFLINE, awaitLoad(activity, null));
        // On the offline path no WebViewClient is set, unlike the full setup that the first test
        // checks.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getWebViewClient());
        // The server is restarted before the first registered callback hears onAvailable. Passing
        // OFFLINE as the shown URL makes awaitLoad wait until the WebView has moved off the
        // offline page.
        server = DomainConfigServer.start(SITE);
        shadowOf(connectivity()).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(1));
        assertEquals(SITE + "/main.php", awaitLoad(activity, OFFLINE));
    }

    @Test
    public void proxyFinishesBeforeAnyOtherSetup() throws Exception {
        // A proxy on the default network (null) must end the activity before it registers any
        // network callback or requests any permission, which the two empty checks below confirm.
        shadowOf(connectivity()).setProxyForNetwork(null, ProxyInfo.buildDirectProxy("proxy.example", 8080));
        activity = launch();
        assertTrue(activity.isFinishing());
        assertEquals("Proxy detected", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(connectivity()).getNetworkCallbacks().isEmpty());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void linksOpenOutsideRewriteSignUpCloseOnExitAndLoadTheRest() throws Exception {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Both URLs stay on SITE, yet each must be claimed (true) and passed on unchanged as the
        // data of an ACTION_VIEW intent.
        for (String outside : new String[] {SITE + "/redirect_to_whatsapp.php?to=1", SITE + "/pages/emailInstant/abc"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, outside));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(outside, view.getDataString());
        }
        // Sign-up is claimed, and the WebView instead loads the same page with the Android id
        // appended as the android_id query.
        assertTrue(client.shouldOverrideUrlLoading(webView, SITE + "/singup.php"));
        assertEquals(SITE + "/singup.php?android_id=" + androidId(), webView.getUrl());
        // Returning false leaves the profile page for the WebView to load itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, SITE + "/profile.php"));
        assertFalse(activity.isFinishing());
        // The check just above shows the activity wasn't finishing before exit.php was claimed.
        assertTrue(client.shouldOverrideUrlLoading(webView, SITE + "/exit.php"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadHandsThePageSeveralOneOrNoPicks() throws Exception {
        start();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        // Each answer the page receives, null included, is appended, so answers.get(n) is the
        // result of the nth chooser.
        ValueCallback<Uri[]> page = answers::add;
        Uri first = Uri.parse("content://images/1");
        Uri second = Uri.parse("content://images/2");

        // The started activity is a chooser, and the actual image picker, which allows multiple
        // picks, sits in its EXTRA_INTENT.
        assertTrue(chrome.onShowFileChooser(webView, page, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A result whose ClipData holds two items must reach the page as both URIs in order. A
        // result with only setData gives one URI, and a cancel gives null.
        ClipData clip = ClipData.newRawUri("", first);
        clip.addItem(new ClipData.Item(second));
        Intent several = new Intent();
        several.setClipData(clip);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[] {first, second}, answers.get(0));

        chrome.onShowFileChooser(webView, page, null);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(first));
        assertArrayEquals(new Uri[] {first}, answers.get(1));

        chrome.onShowFileChooser(webView, page, null);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(2));
    }

    @Test
    public void newFileChooserAnswersThePendingOneWithNone() throws Exception {
        start();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> earlier = new ArrayList<>();
        // The second chooser opens while the first is still pending. The first callback must then
        // be answered exactly once, with null, so that page isn't left waiting.
        chrome.onShowFileChooser(webView, earlier::add, null);
        chrome.onShowFileChooser(webView, uris -> {}, null);
        assertEquals(1, earlier.size());
        assertNull(earlier.get(0));
    }

    @Test
    public void loadingDialogShowsUntilProgressReachesHundred() throws Exception {
        start();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // At progress 40 a non-cancelable dialog holding progressBar is showing, and reaching 100
        // hides that same dialog.
        chrome.onProgressChanged(webView, 40);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNotNull(loading.findViewById(R.id.progressBar));
        assertFalse(shadowOf(loading).isCancelable());
        chrome.onProgressChanged(webView, 100);
        assertFalse(loading.isShowing());
    }

    @Test
    public void loadErrorShowsOfflinePageFromAssets() throws Exception {
        start();
        // An error for the main page swaps in the offline asset. The asset read then checks that
        // the file exists and mentions "offline".
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", SITE + "/main.php");
        assertEquals(OFFLINE, webView.getUrl());
        try (InputStream page = activity.getAssets().open(Uri.parse(OFFLINE).getLastPathSegment())) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("offline"));
        }
    }

    @Test
    public void networkLossShowsOfflinePageAndReturnReloadsLastUrl() throws Exception {
        start();
        // The first registered callback. onAvailable right after start must neither toast nor
        // reload, since nothing was lost.
        ConnectivityManager.NetworkCallback watch = shadowOf(connectivity()).getNetworkCallbacks().iterator().next();
        Network network = ShadowNetwork.newInstance(1);
        watch.onAvailable(network);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(SITE + "/main.php", webView.getUrl());

        // Navigating through the client makes profile.php the last URL. After loss and return it
        // is therefore profile.php that reloads, not main.php.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SITE + "/profile.php");
        watch.onLost(network);
        assertEquals("You are offline", ShadowToast.getTextOfLatestToast());
        assertEquals(OFFLINE, webView.getUrl());
        watch.onAvailable(network);
        assertEquals("Internet is back", ShadowToast.getTextOfLatestToast());
        assertEquals(SITE + "/profile.php", webView.getUrl());
        // Exactly one callback after the activity is recreated shows the old activity's callback
        // is gone once the new one registers.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(connectivity()).getNetworkCallbacks().size());
    }

    /**
     * Hands back the latest request's own code and permission list, so the activity can match the
     * answer to its request.
     */
    private void answerPermissions(int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void permissionsAskedAtStartAndAnswerToasted() throws Exception {
        start();
        // With neither permission granted, both are requested in this order, and an all-granted
        // answer gives the success toast.
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertEquals("All permissions granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyMissingPermissionsAskedAndDenialToasted() throws Exception {
        // Granting media images beforehand leaves only notifications in the request, and a single
        // denial gives the denial toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        start();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals("Some permissions were denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rationaleDialogAsksOnYesAndClosesOnNo() throws Exception {
        // With a rationale due for notifications, start shows an AlertDialog instead of
        // requesting. No closes it without any request being made.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        start();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please allow all permissions", ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rationale.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // start() launches a fresh activity, so the latest dialog and the last request both belong
        // to it. Yes then requests both missing permissions.
        start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    /**
     * Loads from, presses back and returns the WebView's URL afterwards. The result equals from
     * when back loaded nothing new.
     */
    private String back(String from) {
        webView.loadUrl(from);
        activity.onBackPressed();
        return webView.getUrl();
    }

    @Test
    public void backGoesWhereTheRulesSay() throws Exception {
        start();
        // Join goes to ludomatch.php, a lottery subpage goes to its folder, and plain sign-up goes
        // to login.php. Sign-up with an android_id query stays put, and none of these closes the
        // activity.
        assertEquals(SITE + "/ludomatch.php", back(SITE + "/join.php"));
        assertEquals(SITE + "/pages/lottery/", back(SITE + "/pages/lottery/buy.php?id=3"));
        assertEquals(SITE + "/login.php", back(SITE + "/singup.php"));
        assertEquals(SITE + "/singup.php?android_id=1", back(SITE + "/singup.php?android_id=1"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnGameHostToastsAndElsewhereUsesHistoryThenLeaves() throws Exception {
        start();
        // A game-host URL stays unchanged on back and shows a toast, whose text is compared
        // exactly as the escapes spell it.
        assertEquals("https://game-host.example/play", back("https://game-host.example/play"));
        assertEquals("\u0997\u09c7\u09ae \u09a5\u09c7\u0995\u09c7 \u09ac\u09cd\u09af\u09be\u0995 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09af\u09be\u09ac\u09c7 \u09a8\u09be",
                ShadowToast.getTextOfLatestToast());
        // With history available, back calls goBack once and keeps the activity. Once history is
        // gone, the same page finishes the activity.
        shadowOf(webView).setCanGoBack(true);
        back(SITE + "/news.php");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        back(SITE + "/news.php");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogOnHomePageClosesOnYesAndStaysOnNo() throws Exception {
        start();
        // The custom exit dialog appears on back from index.php and from /pages/login/. No
        // dismisses it and stays, and Yes dismisses it and finishes.
        back(SITE + "/index.php");
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Exit Confirmation", ((TextView) exit.findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals("Are you sure you want to exit the app?", ((TextView) exit.findViewById(R.id.dialogMessage)).getText().toString());
        exit.findViewById(R.id.negativeButton).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        back(SITE + "/pages/login/");
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.positiveButton).performClick();
        assertFalse(exit.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerIdSentOnceWhenHomePageFinishes() throws Exception {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Finishing main.php loads nothing. Finishing index.php loads SITE with the OneSignal user
        // id, the Android id, notice=true and update=true. A later finish at bare SITE loads
        // nothing, so games.php stays current.
        client.onPageFinished(webView, SITE + "/main.php");
        assertEquals(SITE + "/main.php", webView.getUrl());
        client.onPageFinished(webView, SITE + "/index.php");
        assertEquals(SITE + "/?player_id=" + OneSignal.getDeviceState().getUserId() + "&android_id=" + androidId()
                + "&notice=true&update=true", webView.getUrl());
        webView.loadUrl(SITE + "/games.php");
        client.onPageFinished(webView, SITE);
        assertEquals(SITE + "/games.php", webView.getUrl());
    }
}
