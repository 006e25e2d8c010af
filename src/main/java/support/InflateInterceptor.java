package support;

import android.util.AttributeSet;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.sydalio.android.SydalioCore;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * ViewPump step: a TextView inflated with android:text="@string/…" gets that string through the SDK,
 * so layouts show the downloaded translation.
 */
public class InflateInterceptor implements Interceptor {

    /** The string resource an attribute names, in the android or the app namespace, or 0. */
    static int stringAttr(AttributeSet attrs, String name) {
        if (attrs == null) {
            return 0;
        }
        int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", name, 0);
        return id != 0 ? id : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", name, 0);
    }

    static boolean active() {
        return Sydalio.isInitialized() && Sydalio.isConfigured();
    }

    @Override
    public InflateResult intercept(Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        int id = stringAttr(result.attrs(), "text");
        if (result.view() instanceof TextView && id != 0 && active()) {
            SydalioCore.get().localizeText((TextView) result.view(), id);
        }
        return result;
    }
}
