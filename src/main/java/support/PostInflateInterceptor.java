package support;

import com.sydalio.android.SydalioCore;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * ViewPump step: a view inflated with android:hint="@string/…" gets its hint through the SDK.
 */
public class PostInflateInterceptor implements Interceptor {
    @Override
    public InflateResult intercept(Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        int id = InflateInterceptor.stringAttr(result.attrs(), "hint");
        if (result.view() != null && id != 0 && InflateInterceptor.active()) {
            SydalioCore.get().localizeHint(result.view(), id);
        }
        return result;
    }
}
