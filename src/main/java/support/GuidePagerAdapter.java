package support;

import com.sydalio.android.SydalioCore;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * ViewPump step: a toolbar inflated with a subtitle="@string/…" gets its subtitle through the SDK.
 */
public class GuidePagerAdapter implements Interceptor {
    @Override
    public InflateResult intercept(Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        int id = InflateInterceptor.stringAttr(result.attrs(), "subtitle");
        if (result.view() != null && id != 0 && InflateInterceptor.active()) {
            SydalioCore.get().setToolbarSubtitle(result.view(), id);
        }
        return result;
    }
}
