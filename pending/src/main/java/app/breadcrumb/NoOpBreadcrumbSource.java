/*
 * Breadcrumb source that never stores or calls the handler; registering only passes a fixed
 * message to f_2.f().b.
 */
package app.breadcrumb;

import androidx.annotation.p0_2;

import com.google.firebase.crashlytics.internal.f_2;

public class NoOpBreadcrumbSource implements BreadcrumbSource
{

    @Override
    public void register(@p0_2 final BreadcrumbHandler handler)
    {
        f_2.f().b("Could not register handler for breadcrumbs events.");
    }
}
