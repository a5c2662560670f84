/*
 * Wraps a remote site in a WebView whose base address is fetched at startup. onCreate exits at
 * once if a system proxy is set; otherwise it starts push notifications, applies WebView settings
 * and starts a background fetch of the base address, and only when that succeeds are the WebView
 * clients attached and the main page loaded. A connectivity watch swaps between the site and a
 * bundled offline page, and reloads the remembered URL when the network returns. The WebView
 * client sends some site links to outside apps, rewrites the sign-up and exit links, and once per
 * run passes the push player id to the site after the home page loads. Back presses follow a fixed
 * table of site paths to parent pages, and fall back to WebView history.
 */
package com.melvevel.uniquebattlebd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code shared by the chooser launch in onShowFileChooser and the check in
     * onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * At most one pending chooser callback is held. It is set when the chooser opens and cleared
     * after onActivityResult answers it.
     */
    private ValueCallback<Uri[]> uploadMessage;
    private WebView webView; // Declare WebView as a global variable
    private AlertDialog loadingDialog;
    /**
     * Starts true, so the first onAvailable at startup on a working network does nothing. It turns
     * false on a failed fetch or a lost network, and only the next onAvailable reacts to that
     * change.
     */
    private boolean isConnected = true; // Track connectivity status

    /**
     * Null until fetchMainDomain succeeds. Every link check in the WebView client, the back-press
     * table and the push hand-off builds its target by appending a path to this value.
     */
    private String MAIN_DOMAIN;
    /**
     * Set to the main page after the fetch, then updated by each link the WebView loads itself.
     * Null here tells onAvailable that the base address was never fetched.
     */
    private String lastLoadedUrl; // Store the last loaded URL
    private ConnectivityManager.NetworkCallback networkCallback; // unregistered in onDestroy

    /**
     * Registered as a field initializer, because registerForActivityResult must run before the
     * activity is started. The callback receives a map from each requested permission to whether
     * it was granted.
     */
    private final ActivityResultLauncher<String[]> requestPermissionLauncher =
    registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
        grantResults -> {
            // A single denial in the map flips the result to false. An empty map counts as all
            // granted.
            boolean allGranted = true;
            for (Boolean isPermissionGranted : grantResults.values()) {
                if (!isPermissionGranted) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                Toast.makeText(this, "All permissions granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Some permissions were denied", Toast.LENGTH_SHORT).show();
            }
        });

    // set once the OneSignal player id has been sent to the site
    private boolean isPlayerIdLoaded = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Check for proxy
        if (isProxyDetected()) {
            // The activity finishes before the WebView or network watch is set up, so none of the
            // later steps run when a proxy is found.
            Toast.makeText(this, "Proxy detected", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // init push notification
        initPushNotification();


        // These settings are applied before any URL is loaded. Until setupWebView runs, the view
        // has no clients and no page.
        webView = findViewById(R.id.webView); // Initialize WebView
        WebSettings webSettings = webView.getSettings();

        // Enable loading images
        webSettings.setLoadsImagesAutomatically(true);
        
        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);

        // Enable DOM storage
        webSettings.setDomStorageEnabled(true);

        // Allow access to content
        webSettings.setAllowContentAccess(true);

        // Restrict file access (app assets remain available)
        webSettings.setAllowFileAccess(false);

        // Disable network image blocking
        webSettings.setBlockNetworkImage(false);

        // Enable safe browsing if supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(true);
            // Set only on API 26 and up, together with safe browsing. On older devices the WebView
            // keeps its default mixed-content handling.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Set Scroll Bar Style
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Allow third-party cookies
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // The WebView gets its clients and first URL only after this background fetch succeeds; on
        // any failure the exception is printed and the offline page shows until the network is back.
        fetchMainDomain(); // Fetch main domain url
        // The dialog must exist before onProgressChanged uses it. setupWebView is posted to the UI
        // thread from the fetch thread, so it can only run after onCreate has returned and this
        // line has executed.
        setupLoadingDialog(); // Setup loading dialog

        myPermissions();      // Call permissions here
        // This runs before the fetch finishes, so the network watch can already show the offline
        // page or start a new fetch.
        checkInternetConnection(); // Check internet connection
    }

    /**
     * Reads the base address on a new thread, then hands control to the UI thread. On success it
     * calls setupWebView, and on failure it calls showOfflinePage.
     */
    private void fetchMainDomain() {
        new Thread(() -> {
            try {
                URL url = new URL("https://domain-config.example/app.php");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Each phase waits up to 5000 ms. A server that never answers fails after about 5
                // s to connect, plus up to 5 s per read.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                String response;
                try (InputStream inputStream = connection.getInputStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    // Only the first line is used, with surrounding spaces trimmed. An empty body
                    // makes readLine return null, and the trim call then throws, so the catch
                    // below handles it like any other failure.
                    response = reader.readLine().trim();
                } finally {
                    // The connection is disconnected in finally, so it is released even when the
                    // read throws.
                    connection.disconnect();
                }

                // For example, a first line of "  X  " gives a base of "X" and a main page of
                // "X/main.php".
                MAIN_DOMAIN = response;
                lastLoadedUrl = MAIN_DOMAIN + "/main.php";

                // WebView calls must run on the main thread, so setup is posted there instead of
                // running on this worker thread.
                runOnUiThread(this::setupWebView); // switch to main thread

            } catch (Exception e) {
                e.printStackTrace();
                // Taken as offline, so the connectivity watch fetches again when a network is back.
                isConnected = false;
                runOnUiThread(this::showOfflinePage);
            }
        }).start();
    }



    /**
     * Attaches the chrome and view clients, then loads lastLoadedUrl. It runs once for each
     * successful fetch.
     */
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportMultipleWindows(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An earlier request that is still open is answered with null, so the page's
                // earlier file input finishes before the new callback replaces it.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessage = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The chooser always asks for images and allows several picks. The
                // fileChooserParams from the page are not consulted.
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                MainActivity.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
                // Returning true takes ownership of filePathCallback. onActivityResult must then
                // answer it, or the page's file input stays waiting.
                return true;
            }

            // show the loading dialog until the page has fully loaded
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Exactly 100 dismisses the dialog. Any lower value shows it, and the isShowing
                // check keeps a page's repeated progress updates from calling show again.
                if (newProgress == 100) {
                    loadingDialog.dismiss();
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // These are prefix matches on the base address, so the same paths with query
                // strings are also handed to an outside app through ACTION_VIEW.
                if (url.startsWith(MAIN_DOMAIN + "/redirect_to_telegram.php") ||
                    url.startsWith(MAIN_DOMAIN + "/redirect_to_whatsapp.php") ||
                    url.startsWith(MAIN_DOMAIN + "/redirect_to_telegram_group.php") ||
                    url.startsWith(MAIN_DOMAIN + "/banner2.php") ||
                    url.startsWith(MAIN_DOMAIN + "/download.php") ||
                    url.startsWith(MAIN_DOMAIN + "/banner1.php") ||
                    url.startsWith(MAIN_DOMAIN + "/banner3.php") ||
                    url.startsWith(MAIN_DOMAIN + "/developer.php")
                ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true; // we handled the URL, don't load in WebView
                } 
                
                // Handle email instant verification links
                else if (url.startsWith(MAIN_DOMAIN + "/pages/emailInstant/")) {
                    // Open the URL in the external browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Email instant links leave the WebView. The back table's emailInstant rule
                    // only applies if such a page is reached some other way.
                    startActivity(intent);
                    return true; // we handled the URL, don't load in WebView
                }
                
                else if (url.equals(MAIN_DOMAIN + "/singup.php")) {
                    // Get the unique Android ID
                    @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    // Construct the URL with the Android ID
                    String newUrl = MAIN_DOMAIN + "/singup.php?android_id=" + androidId;

                    // Load the URL with the Android ID in the WebView
                    webView.loadUrl(newUrl);
                    return true; // we handled the URL, don't load in WebView
                } else if (url.equals(MAIN_DOMAIN + "/exit.php")) {
                    // finishAffinity closes every activity in this task, not just this one.
                    finishAffinity();
                    return true; // we handled the URL, don't load in WebView
                }
                
                else {
                    // Return false to let the WebView handle the URL normally
                    lastLoadedUrl = url;
                                        
                    return false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error replaces the page with the bundled offline page. It does
                // not touch isConnected, so onAvailable will not reload anything until a network
                // loss is reported.
                showOfflinePage(); // Call the method to show offline page
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                
                // send the OneSignal player id once the home page has loaded
                handleOneSignalSubscription(url);


            }


        });

        // Load the main website
        webView.loadUrl(lastLoadedUrl);
    }

    /**
     * The dialog cannot be cancelled by the user. onProgressChanged is the only code that
     * dismisses it, once a page reaches 100.
     */
    private void setupLoadingDialog() {
        AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(this);
        loadingBuilder.setCancelable(false);
        loadingBuilder.setView(R.layout.loading_dialog);
        loadingDialog = loadingBuilder.create();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes, or arriving when no chooser callback is pending, are
        // passed on to super only.
        if (requestCode == FILECHOOSER_RESULTCODE && uploadMessage != null) {
            // A cancelled pick or a missing intent leaves this null. That tells the WebView no
            // file was chosen.
            Uri[] results = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                // Multiple picks arrive as ClipData. A single pick may come only through getData,
                // so both sources are checked in that order.
                if (intent.getClipData() != null) {
                    int count = intent.getClipData().getItemCount();
                    results = new Uri[count];
                    for (int i = 0; i < count; i++) {
                        results[i] = intent.getClipData().getItemAt(i).getUri();
                    }
                } else if (intent.getData() != null) {
                    results = new Uri[]{intent.getData()};
                }
            }
            uploadMessage.onReceiveValue(results);
            // Cleared so the next onShowFileChooser does not answer this finished callback a
            // second time.
            uploadMessage = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    

    /**
     * Picks the permission set by API level, keeps only those not yet granted, and asks for them.
     * Below API 23 the list stays empty and nothing is requested.
     */
    private void myPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = {
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS
            };
            // On API 33 and up, both media-image and notification permissions are checked. Already
            // granted ones are dropped from the list.
            permissionsToRequest = checkAndAddPermissions(permissions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE
            };
            permissionsToRequest = checkAndAddPermissions(permissions);
        }
        
        // If there are permissions to request, show permission dialog
        if (!permissionsToRequest.isEmpty()) {
            String[] permissionsArray = permissionsToRequest.toArray(new String[0]);
            showPermissionDialog(permissionsArray);
        }
    }
    
    private List<String> checkAndAddPermissions(String[] permissions) {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        return permissionsToRequest;
    }
    
    private void showPermissionDialog(String[] permissionsArray) {
        // The rationale dialog appears if any one of the permissions would need a rationale, as
        // reported by shouldShowRequestPermissionRationale.
        boolean shouldShowRationale = false;
        
        for (String permission : permissionsArray) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permission)) {
                shouldShowRationale = true;
                break;
            }
        }
        
        if (shouldShowRationale) {
            // YES launches the same request. NO only dismisses the dialog, so the launcher
            // callback and its toast do not run.
            new AlertDialog.Builder(this)
                .setMessage("Please allow all permissions")
                .setCancelable(false)
                .setPositiveButton("YES", (dialogInterface, i) -> requestPermissionLauncher.launch(permissionsArray))
                .setNegativeButton("NO", (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
        } else {
            requestPermissionLauncher.launch(permissionsArray);
        }
    }


    /**
     * Loads the bundled asset page. lastLoadedUrl is left unchanged here, so the remembered site
     * page survives for onAvailable to reload.
     */
    private void showOfflinePage() {
        webView.loadUrl("file:///android_asset/offline.html");
    }

    /**
     * On API 24 and up, a default-network callback keeps watching until onDestroy. Older devices
     * only get a single check at startup.
     */
    private void checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    // Only a change from offline to online does anything. Repeated onAvailable
                    // calls while already online are ignored.
                    if (!isConnected) { // Internet is back
                        isConnected = true;
                        runOnUiThread(() -> {
                            Toast.makeText(MainActivity.this, "Internet is back", Toast.LENGTH_SHORT).show();
                            // With no site address yet, fetch it again
                            if (lastLoadedUrl == null) {
                                // A new fetch calls setupWebView again on success, which attaches
                                // fresh clients and loads the main page.
                                fetchMainDomain();
                            }
                            // Check if the last loaded URL is the offline page
                            else if (!lastLoadedUrl.equals("file:///android_asset/offline.html")) {
                                // For example, after losing the network on a wallet page and
                                // getting it back, that wallet page is loaded again.
                                webView.loadUrl(lastLoadedUrl); // Reload last URL
                            } else {
                                // page reload
                                webView.loadUrl(MAIN_DOMAIN + "/main.php");
                            }
                        });
                    }
                }

                @Override
                public void onLost(@NonNull Network network) {
                    // This runs on a connectivity thread, so the toast and the page swap are
                    // posted to the UI thread.
                    isConnected = false;
                    runOnUiThread(() -> {
                        Toast.makeText(MainActivity.this, "You are offline", Toast.LENGTH_SHORT).show();
                        showOfflinePage(); // Show offline page if disconnected
                    });
                }
            });
        } else {
            // Capabilities are only read on API 23. Below that the value stays null and the device
            // is treated as offline.
            NetworkCapabilities networkCapabilities = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            }
            if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                isConnected = true;
                // At this point the WebView has no page loaded yet, because the fetch is still
                // running.
                webView.reload(); // Reload the page
            } else {
                isConnected = false;
                showOfflinePage(); // Show offline page if disconnected
            }
        }
    }

    /**
     * Unregisters the same callback object that was stored when it was registered. On older
     * devices the field stays null and this step is skipped.
     */
    @Override
    protected void onDestroy() {
        // The connectivity watch would otherwise outlive the activity and keep touching its WebView.
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        String url = webView.getUrl();

        // Any page whose URL carries android_id, such as the rewritten sign-up page, ignores the
        // back press entirely.
        if (webView.getUrl() != null && webView.getUrl().contains("android_id")) {
            return;
        }

        // Defensive: no URL/WebView yet
        if (url == null) {
            // With no page loaded, the press goes straight to the default back handling.
            super.onBackPressed();
            return;
        }

        // Host-based guard for the game host
        try {
            Uri u = Uri.parse(url);
            // getHost gives null for a URL without a host, and equalsIgnoreCase with null is
            // false, so such URLs fall through.
            String host = u.getHost(); // null if malformed
            if ("game-host.example".equalsIgnoreCase(host)) {
                // Back is blocked on the fixed game host, and a fixed message is shown instead.
                Toast.makeText(this, "\u0997\u09c7\u09ae \u09a5\u09c7\u0995\u09c7 \u09ac\u09cd\u09af\u09be\u0995 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09af\u09be\u09ac\u09c7 \u09a8\u09be", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception ignore) { /* treat as non-match */ }

        // Path part of the URL
        final String path = pathOnly(url);

        // Explicit rules in priority order
        if (eq(path, "/index.php") ||
            eq(path, "/") ||
            eq(path, "") || // include if site has no leading slash
            eq(path, "/login.php") ||
            eq(path, "/pages/login/") ||
            eq(url, MAIN_DOMAIN) ||
            eq(url, MAIN_DOMAIN + "/")) {
            // The home, root and login pages ask before exiting. An empty path, for example,
            // matches when the URL has no path at all.
            showExitDialog();
            return;
        } 
        else if (eq(path, "/join.php")) {
            // The join and screenshot pages step back to the match list page, not through WebView
            // history.
            webView.loadUrl(MAIN_DOMAIN + "/ludomatch.php");
            return;
        } else if (eq(path, "/upload_screenshot.php")) {
            webView.loadUrl(MAIN_DOMAIN + "/ludomatch.php");
            return;
        } else if (eq(path, "/ludomatch.php")) {
            webView.loadUrl(MAIN_DOMAIN + "/index.php");
            return;
        } else if (eq(path, "/editprofile.php")) {
            webView.loadUrl(MAIN_DOMAIN + "/profile.php");
            return;
        } else if (url.equals(MAIN_DOMAIN + "/profile.php?nav=me") || path.startsWith("/profile.php")) {
            // Any path starting with /profile.php lands here, including query forms such as
            // nav=me, whose path is /profile.php.
            webView.loadUrl(MAIN_DOMAIN + "/index.php?nav=play");
            return;
        } else if (eq(path, "/mywallet.php")) {
            webView.loadUrl(MAIN_DOMAIN + "/index.php");
            return;
        } else if (eq(path, "/mywallet2.php")) {
            webView.loadUrl(MAIN_DOMAIN + "/profile.php");
            return;
        } else if (eq(path, "/mywallet/transactions.php")) {
            webView.loadUrl(MAIN_DOMAIN + "/mywallet.php");
            return;
        } else if (eq(path, "/inappgame.php") ||
                eq(path, "/join_in.php") ||
                eq(path, "/ingamerules.php")) {
            webView.loadUrl(MAIN_DOMAIN + "/index.php");
            return;
        } else if (eq(path, "/win.php") || eq(path, "/loss.php")) {
            webView.loadUrl(MAIN_DOMAIN + "/inappgame.php");
            return;
        } else if (contains(url, "/singup.php")) {
            // This checks the full URL, not just the path, so a sign-up URL with parameters also
            // returns to login.
            webView.loadUrl(MAIN_DOMAIN + "/login.php");
            return;
        } else if (contains(url, "/games")) {
            // Any URL containing /games anywhere, including in its query, returns to the index
            // page.
            webView.loadUrl(MAIN_DOMAIN + "/index.php");
            return;
        } else if (eq(url, MAIN_DOMAIN + "/admin.php?nav=chat") ||
                eq(url, MAIN_DOMAIN + "/index.php?nav=play")) {
            showExitDialog();
            return;
        }
        
        else if (eq(path, "/pages/myWallet/")) {
            // The newer pages directory maps its top sections back to the index page.
            webView.loadUrl(MAIN_DOMAIN + "/index.php");
            return;
        } else if (eq(path, "/pages/game/")) {
            webView.loadUrl(MAIN_DOMAIN + "/index.php");
            return;
        } else if (eq(path, "/mywallet/transactions/")) {
            webView.loadUrl(MAIN_DOMAIN + "/index.php");
            return;
        } else if (eq(path, "/pages/profile/")) {
            webView.loadUrl(MAIN_DOMAIN + "/index.php");
            return;
        } else if (eq(path, "/sms/inbox.php")) {
            webView.loadUrl(MAIN_DOMAIN + "/index.php");
            return;
        } else if (eq(path, "/pages/bkasMarchent/")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/myWallet/");
            return;
        } else if (eq(path, "/mywallet/deposit/") ||
                eq(path, "/mywallet/tzsmmpay/") ||
                eq(path, "/mywallet/winningtogaming/") ||
                eq(path, "/mywallet/gift_send/") ||
                eq(path, "/mywallet/withdraw/") ||
                eq(path, "/mywallet/withdraw_crypto/")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/myWallet/");
            return;
        } else if (eq(path, "/pages/lottery/")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/game/");
            return;
        } else if (starts(path, "/pages/lottery/buy.php")) {
            // This is a prefix match on the path, so longer paths under buy.php also return to the
            // lottery page.
            webView.loadUrl(MAIN_DOMAIN + "/pages/lottery/");
            return;
        } else if (eq(path, "/pages/lottery/buy_ticket.php")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/lottery/");
            return;
        } else if (eq(path, "/pages/matchList/")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/game/");
            return;
        } else if (eq(path, "/pages/matchJoin/")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/matchList/");
            return;
        } else if (eq(path, "/pages/uploadScreenshot/")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/matchList/");
            return;
        } else if (eq(path, "/pages/tournament/")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/game/");
            return;
        } else if (starts(path, "/pages/tournament/tour_join.php")) {
            // Tournament join pages, including longer paths under them, step back to the
            // tournament list.
            webView.loadUrl(MAIN_DOMAIN + "/pages/tournament/");
            return;
        } else if (eq(path, "/pages/editProfile/") ||
                eq(path, "/pages/faq/") ||
                eq(path, "/pages/tutorial/") ||
                eq(path, "/pages/topPlayer/") ||
                eq(path, "/pages/support/") ||
                eq(path, "/pages/myWallet2/") ||
                eq(path, "/pages/refer/")) {
            // Profile subpages all return to the profile page, not to the previous history entry.
            webView.loadUrl(MAIN_DOMAIN + "/pages/profile/");
            return;
        }
        else if (eq(path, "/pages/logout/")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/login/");
            return;
        } 
        else if (eq(path, "/pages/singUp/")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/login/");
            return;
        }
        else if (starts(path, "/pages/emailVerify/")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/login/");
            return;
        }
        else if (starts(path, "/pages/emailInstant/")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/login/");
            return;
        }
        else if (eq(path, "/pages/inappgame/")) {
            webView.loadUrl(MAIN_DOMAIN + "/pages/game/");
            return;
        } else if (eq(path, "/pages/extra/") || eq(path, "/pages/extra/win.php") || eq(path, "/pages/extra/refund.php") || eq(path, "/pages/extra/loss.php")) {
            webView.loadUrl(MAIN_DOMAIN + "/index.php");
            return;
        } 
        
        else {
            // Pages not in the table use WebView history first. Only an empty history lets the
            // activity handle the press.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    // --- helpers ---

    // extract only the path; empty when missing or unparsable
    private String pathOnly(String u) {
        // Uri.parse accepts any string, so unparsable input usually just yields a null path, which
        // becomes "".
        try {
            Uri uri = Uri.parse(u);
            String p = uri.getPath();
            return p == null ? "" : p;
        } catch (Exception e) {
            return "";
        }
    }

    private boolean eq(String a, String b) {
        // A null first argument gives false. This keeps eq(url, MAIN_DOMAIN) false whenever the
        // page URL is null.
        return a != null && a.equals(b);
    }

    private boolean starts(String a, String prefix) {
        // Null-safe prefix test, used for path rules that also cover longer subpaths.
        return a != null && a.startsWith(prefix);
    }

    private boolean contains(String a, String sub) {
        // Null-safe substring test, used on the full URL so query text counts too.
        return a != null && a.contains(sub);
    }


    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated with no parent, because the dialog's own window becomes the parent once setView
        // is applied.
        View customLayout = getLayoutInflater().inflate(R.layout.dialog_custom_style, null);
        builder.setView(customLayout);

        AlertDialog dialog = builder.create();

        // Set up the UI
        TextView titleTextView = customLayout.findViewById(R.id.dialogTitle);
        TextView messageTextView = customLayout.findViewById(R.id.dialogMessage);
        Button positiveButton = customLayout.findViewById(R.id.positiveButton);
        Button negativeButton = customLayout.findViewById(R.id.negativeButton);

        titleTextView.setText("Exit Confirmation");
        messageTextView.setText("Are you sure you want to exit the app?");

        positiveButton.setOnClickListener(view -> {
            dialog.dismiss();
            // Confirming closes every activity in the task. Cancelling only closes the dialog.
            finishAffinity(); // Exit the app
        });

        negativeButton.setOnClickListener(view -> {
            dialog.dismiss(); // Dismiss the dialog if the user cancels
        });

        dialog.show();
    }


    // method: proxy detected
    @SuppressLint("ObsoleteSdkInt")
    private boolean isProxyDetected() {
        // Check for proxy settings
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The check only runs on API 23 and up, using the default proxy's host. A null host means
        // no proxy was found.
        ProxyInfo proxyInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            proxyInfo = connectivityManager.getDefaultProxy();
            if (proxyInfo != null && proxyInfo.getHost() != null) {
                return true; // Proxy detected
            }
        }
        // Below API 23 no check is made, so startup always continues.
        return false; // No proxy detected
    }

    // method: push notification ( onesignal ) for android
    private void initPushNotification() {
        // The SDK is given the context first, then the app id.
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
    }

    // method: handle OneSignal subscription based on URL
    private void handleOneSignalSubscription(String _url) {
        // Only the bare domain, index.php and index.php?notice=true count as home pages. The
        // rewritten URL below has a different form, so loading it does not trigger this again.
        if (_url.equals(MAIN_DOMAIN) || _url.equals(MAIN_DOMAIN + "/index.php") || _url.equals(MAIN_DOMAIN + "/index.php?notice=true")) {

            if (!isPlayerIdLoaded) {
                // The device state can be null before the SDK is ready. The flag then stays false,
                // and a later home page load tries again.
                @SuppressLint("MissingPermission") OSDeviceState device = OneSignal.getDeviceState();
                
                if (device != null) {
                    String userID = device.getUserId();

                    // Get the Android device ID for URL parameter
                    @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    // A null or empty player id also leaves the flag false, so each later home
                    // page load retries the hand-off.
                    if (userID != null && !userID.isEmpty()) {
                        // Player ID found; Construct the URL with the user ID and Android ID
                        String newUrl = MAIN_DOMAIN + "/?player_id=" + userID + "&android_id=" + androidId + "&notice=true&update=true";
                        // The player id, android_id and notice/update flags are sent to the site
                        // root as query parameters.
                        webView.loadUrl(newUrl); // Load the new URL with parameters
                        
                        // Update flag to avoid reloading
                        isPlayerIdLoaded = true;
                    }
                }
                
            }
        
        }
    }

}
