/*
 * Stands in for androidx.browser's CustomTabsIntent (androidx.browser is not served by the
 * registries this build uses). Only the members the app calls: a builder with the start and exit
 * animations, and launchUrl, which opens the page with an ACTION_VIEW intent (a browser shows it)
 * and plays the start animation when the context is an activity.
 */
package androidx.browser.customtabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CustomTabsIntent {

    public final Intent intent;
    private final int enterAnim;
    private final int exitAnim;

    private CustomTabsIntent(Intent intent, int enterAnim, int exitAnim) {
        this.intent = intent;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity && (enterAnim != 0 || exitAnim != 0)) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static final class Builder {
        private int enterAnim;
        private int exitAnim;

        public Builder setStartAnimations(Context context, int enterResId, int exitResId) {
            enterAnim = enterResId;
            exitAnim = exitResId;
            return this;
        }

        /** The exit animations belong to the browser page; the stand-in keeps no browser UI. */
        public Builder setExitAnimations(Context context, int enterResId, int exitResId) {
            return this;
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(new Intent(Intent.ACTION_VIEW), enterAnim, exitAnim);
        }
    }
}
