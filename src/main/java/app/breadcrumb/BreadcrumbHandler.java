package app.breadcrumb;

import androidx.annotation.NonNull;

/**
 * Receives breadcrumb events.
 */
public interface BreadcrumbHandler
{

    /**
     * Handles a breadcrumb event.
     *
     * @param breadcrumb
     *            The breadcrumb event entry.
     */
    void onBreadcrumb(@NonNull final String breadcrumb);
}
