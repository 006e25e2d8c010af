/*
 * Breadcrumb source that never stores or calls the handler; registering only passes a fixed
 * message to Logger.getLogger().d.
 */
package app.breadcrumb;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.Logger;

public class NoOpBreadcrumbSource implements BreadcrumbSource
{

    @Override
    public void register(@Nullable final BreadcrumbHandler handler)
    {
        Logger.getLogger().d("Could not register handler for breadcrumbs events.");
    }
}
