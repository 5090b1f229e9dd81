/*
 * Robolectric tests of the policy screen opened from the SignUp page's privacy and terms links.
 * open follows a link and checks the intent's link extra, the title and the loaded page. It then
 * drives the WebView's client through a failed main-frame load and checks that only the matching
 * offline text remains. A third test covers the network check before anything opens.
 */
package chatapp.datingchat.activities;

import static chatapp.datingchat.Screens.click;
import static chatapp.datingchat.Screens.idle;
import static chatapp.datingchat.Screens.next;
import static chatapp.datingchat.Screens.openSignUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import chatapp.datingchat.R;

@RunWith(RobolectricTestRunner.class)
public class ShowPoliciesTest {

    /** Opens the policy through its SignUp link and checks what it shows before and after its page fails. */
    private static ShowPolicies open(int link, String extra, String title, String page, int offline, int other) {
        SignUp signUp = openSignUp();
        click(signUp, link);
        ShowPolicies policies = next(signUp, ShowPolicies.class);
        idle();
        // The "link" extra, "privacy" or "terms", picks which policy the screen shows.
        assertEquals(extra, policies.getIntent().getStringExtra("link"));
        assertEquals(title, ((TextView) policies.findViewById(R.id.titleText)).getText().toString());
        WebView web = policies.findViewById(R.id.webView);
        // Checks with contains rather than equals, so only the page path is pinned and not the
        // rest of the address.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains(page));
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        // The proxy answers every call with whether the method is isForMainFrame, so the request
        // reads as a main-frame failure; the response argument is null.
        client.onReceivedHttpError(web, (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (request, method, args) -> method.getName().equals("isForMainFrame")), null);
        // The error arrives between page start and page finish, in the order a WebView reports
        // them.
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // After the failed load, this policy's offline copy shows, the other policy's copy stays
        // hidden, and the WebView is gone.
        assertEquals(View.VISIBLE, policies.findViewById(offline).getVisibility());
        assertEquals(View.GONE, policies.findViewById(other).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        return policies;
    }

    @Test
    public void privacyShowsThePolicyAndGoBackCloses() {
        ShowPolicies policies = open(R.id.openPrivacyPage, "privacy", "Privacy Policy", "privacy-policy",
                R.id.offlinePolicies, R.id.offlineTerms);
        click(policies, R.id.goBack);
        assertTrue(policies.isFinishing());
    }

    @Test
    public void termsShowTheTermsAndAcceptCloses() {
        ShowPolicies policies = open(R.id.openTermsPage, "terms", "Terms of Use", "terms-and-conditions",
                R.id.offlineTerms, R.id.offlinePolicies);
        click(policies, R.id.acceptButton);
        assertTrue(policies.isFinishing());
    }

    @Test
    public void noNetworkOpensNothing() {
        SignUp signUp = openSignUp();
        // With no active network, the connectivity check fails before any activity is started.
        shadowOf((ConnectivityManager) signUp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(signUp, R.id.openPrivacyPage);
        assertEquals("We need network connection to proceed!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }
}
