// Stand-in for the Domob ad SDK: only the error type that onDomobAdFailed takes.
package cn.domob.android.ads;

public class DomobAdManager {
    public enum ErrorCode {
        INTERNAL_ERROR
    }
}
