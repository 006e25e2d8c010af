package app.breadcrumb;

import androidx.annotation.Nullable;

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
    void register(@Nullable final BreadcrumbHandler handler);
}
