// Stand-in for the Domob ad SDK's update check: it checks for nothing.
package cn.domob.android.ads;

import android.content.Context;

public class DomobUpdater {
    public static void checkUpdate(Context context, String publisherId) {
    }
}
