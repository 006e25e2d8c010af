package support;

import com.sydalio.android.SydalioCore;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * ViewPump step: a toolbar inflated with a title="@string/…" gets its title through the SDK.
 */
public class WidgetInterceptor implements Interceptor {
    @Override
    public InflateResult intercept(Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        int id = InflateInterceptor.stringAttr(result.attrs(), "title");
        if (result.view() != null && id != 0 && InflateInterceptor.active()) {
            SydalioCore.get().setToolbarTitleFor(result.view(), id);
        }
        return result;
    }
}
