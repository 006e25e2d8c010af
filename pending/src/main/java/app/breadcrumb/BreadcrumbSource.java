package app.breadcrumb;

import androidx.annotation.p0_2;

/**
 * Exposes means for registering a breadcrumb handler.
 */
public interface BreadcrumbSource
{

    /**
     * Register a breadcrumb handler to receive breadcrumb events from the source.
     *
     * @param handler
     *            The breadcrumb handler instance.
     */
    void register(@p0_2 final BreadcrumbHandler handler);
}
