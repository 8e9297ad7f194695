/*
 * Launches InterstitialActivity and then RewardedActivity under Robolectric, each with the same
 * CAMPAIGN_ID extra. For each one it prints the URL its WebView last loaded, its user agent string
 * and the class registered as the "Android" JavaScript interface. Nothing is asserted; the output
 * is only for reading.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fentetia.ads.InterstitialActivity;
import com.fentetia.ads.R;
import com.fentetia.ads.RewardedActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example (README): opens each web-ad screen with a campaign id, as the host app would, and prints
 * what its WebView loaded. Run with: mvn -B test -Dtest=WebAdScreensExample
 */
@RunWith(RobolectricTestRunner.class)
public class WebAdScreensExample {
    @Test
    public void openEachScreen() {
        for (Class<? extends Activity> screen : List.of(InterstitialActivity.class, RewardedActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("CAMPAIGN_ID", "campaign-42");
            // setup() runs create, start and resume, so whatever the screen loads while starting
            // has happened before the WebView is read.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            WebView webView = activity.findViewById(R.id.webview);
            // If no "Android" interface was registered, the shadow returns null and getClass()
            // throws, which ends the run.
            System.out.println(screen.getSimpleName() + " loaded " + shadowOf(webView).getLastLoadedUrl()
                    + " (user agent " + webView.getSettings().getUserAgentString() + ", bridge \"Android\": "
                    + shadowOf(webView).getJavascriptInterface("Android").getClass().getSimpleName() + ")");
        }
    }
}
