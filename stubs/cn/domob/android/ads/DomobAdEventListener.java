// Stand-in for the Domob ad SDK's event callbacks; the stand-in view never calls them.
package cn.domob.android.ads;

public interface DomobAdEventListener {
    void onDomobAdReturned(DomobAdView adView);

    void onDomobAdOverlayPresented(DomobAdView adView);

    void onDomobAdOverlayDismissed(DomobAdView adView);

    void onDomobAdClicked(DomobAdView adView);

    void onDomobAdFailed(DomobAdView adView, DomobAdManager.ErrorCode errorCode);

    void onDomobLeaveApplication(DomobAdView adView);
}
