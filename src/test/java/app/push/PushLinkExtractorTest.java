/*
 * Feeds intents of each push payload form to the singleton PushLinkExtractor and checks the link
 * it keeps as pending. The extractor is shared, so each check first consumes any leftover link,
 * and a consume gives the link once and then null.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import io.rong.push.PushType;
import io.rong.push.notification.PushNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushLinkExtractorTest {

    /**
     * App data whose data field holds the link; forms that carry a message id append it as msgid.
     */
    private static final String APP_DATA = "{\"data\":\"cupid://page?id=1\"}";
    private static final String RONG_URI = "rong://com.talrivan.sweetlove/push_message?isFromPush=true";

    /**
     * handleIntent must accept the intent, and a second consume must return null, showing the link
     * was taken.
     */
    private static String linkOf(Intent intent) {
        PushLinkExtractor extractor = PushLinkExtractor.getInstance();
        extractor.consumePendingLink();
        assertTrue(extractor.handleIntent(intent));
        String link = extractor.consumePendingLink();
        assertNull(extractor.consumePendingLink());
        return link;
    }

    @Test
    public void everyPayloadFormGivesItsLink() {
        // A push-type extra with a notification message uses that message's app data and its id
        // m1.
        assertEquals("cupid://page?id=1&msgid=m1", linkOf(new Intent()
                .putExtra("pushType", PushType.VIVO.getName())
                .putExtra("message", new PushNotificationMessage("m1", APP_DATA))));
        assertEquals("cupid://data", linkOf(new Intent().putExtra("data", "{\"link\":\"cupid://data\"}")));
        // A push-message URI takes the app data from the options JSON and the message id r9 from
        // rc.
        assertEquals("cupid://page?id=1&msgid=r9", linkOf(new Intent().setData(Uri.parse(RONG_URI))
                .putExtra("options", "{\"appData\":" + org.json.JSONObject.quote(APP_DATA) + "}")
                .putExtra("rc", "{\"id\":\"r9\"}")));
        assertEquals("cupid://inke", linkOf(new Intent().putExtra("isInkePush", true).putExtra("link", "cupid://inke")));
        // An rc that is not JSON falls back to the link without a message id.
        assertEquals("cupid://page?id=1", linkOf(new Intent().putExtra("appData", APP_DATA).putExtra("rc", "x")));
        assertEquals("cupid://deep", linkOf(new Intent().putExtra("cupidDeepLink", "cupid://deep")));
    }

    @Test
    public void emptyOrMalformedPayloadsLeaveNoLink() {
        PushLinkExtractor extractor = PushLinkExtractor.getInstance();
        // Clears any link left by an earlier test.
        extractor.consumePendingLink();
        // Malformed "data" is taken (no later source is tried) but gives no link.
        assertTrue(extractor.handleIntent(new Intent().putExtra("data", "not json").putExtra("cupidDeepLink", "cupid://x")));
        assertNull(extractor.consumePendingLink());

        // A link saved by hand must survive intents the extractor rejects: options without app
        // data, an empty link, and a push type with no message.
        extractor.savePendingLink("cupid://kept");
        assertFalse(extractor.handleIntent(new Intent().setData(Uri.parse(RONG_URI)).putExtra("options", "{}")));
        assertFalse(extractor.handleIntent(new Intent().putExtra("isInkePush", true).putExtra("link", "")));
        assertFalse(extractor.handleIntent(new Intent().putExtra("pushType", PushType.MEIZU.getName())));
        assertEquals("cupid://kept", extractor.consumePendingLink());
    }
}
