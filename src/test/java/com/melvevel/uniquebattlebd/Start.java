package com.melvevel.uniquebattlebd;

import com.sun.net.httpserver.HttpsServer;

import domainconfig.DomainConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (README): the site-address stand-in answers the address given as -Dsite,
 * the launcher activity starts in Robolectric, and the URL that its WebView loads is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        HttpsServer server = DomainConfigServer.start(System.getProperty("site", "https://site.example"));
        try {
            System.out.println("The WebView loads " + AppLauncher.awaitLoad(AppLauncher.launch(), null));
        } finally {
            server.stop(0);
        }
    }
}
