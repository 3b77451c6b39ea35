/*
 * Prints, rather than asserts, what a launch produces. A Host opens the main screen and runs the
 * service, then the title, the sensitivity label and the drawable of each of four buttons are read
 * through MainScreenTest's helpers, followed by the title, text and ongoing mark of every posted
 * notification.
 */
package com.sl.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the main screen in Robolectric as the launcher would, runs the service that it
 * asks for, and prints what the screen shows and the notification that the service posted.
 * Run it with: mvn test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void start() {
        Main_Flashlight activity = new Host().launch();
        System.out.println("Main screen: " + activity.getTitle());
        System.out.println("  label:    " + MainScreenTest.label(activity));
        // getResourceEntryName turns both ids into resource names, so a line reads like "imgBtn
        // shows off" rather than bare numbers.
        for (int id : new int[] {R.id.imgBtn, R.id.soundBtn, R.id.serBtn, R.id.sosBtn}) {
            int image = MainScreenTest.shownImage(activity.findViewById(id));
            System.out.println("  " + activity.getResources().getResourceEntryName(id) + " shows "
                    + activity.getResources().getResourceEntryName(image));
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (n.flags == Notification.FLAG_ONGOING_EVENT ? " (ongoing)" : ""));
        }
    }
}
