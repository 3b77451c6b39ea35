// Stand-in for the Domob ad SDK's banner view, which no registry serves: an empty View that
// fetches and shows no ad.
package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

public class DomobAdView extends View {
    /**
     * publisherId and size are dropped here, unlike the SDK's banner view, which uses them to
     * request an ad.
     */
    public DomobAdView(Context context, String publisherId, String size) {
        super(context);
    }

    public void setKeyword(String keyword) {
    }

    public void setUserGender(String userGender) {
    }

    public void setUserBirthdayStr(String userBirthday) {
    }

    public void setUserPostcode(String userPostcode) {
    }

    public void setAdEventListener(DomobAdEventListener listener) {
    }
}
