package app.breadcrumb;

import androidx.annotation.n0_2;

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
    void onBreadcrumb(@n0_2 final String breadcrumb);
}
