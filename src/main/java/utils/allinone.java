/*
 * Small static helpers: an event log line, a random name and a text share sheet.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class allinone {

    /**
     * Stands in for the analytics service, which is not here: the event and its fields go to the
     * Android log.
     */
    public static void logEvent(String id, String name, String contentType, String event) {
        Log.i("allinone", event + " id=" + id + " name=" + name + " type=" + contentType);
    }

    public static String getRandomName() {
        // A random version 4 UUID: 36 characters with hyphens, so two calls practically never
        // collide.
        return UUID.randomUUID().toString();
    }

    public static void textShare(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser with no title, so the user picks the receiving app each time.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
