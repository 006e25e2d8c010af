/*
 * IOException subtype for failures while reading or writing an archive, built from a message, a
 * cause, or both. The cause is attached through initCause rather than a superclass constructor, so
 * each instance can be given a cause only once.
 */
package app.archive.error;

import java.io.IOException;

/**
 * Defines an exception that occurred while writing or reading an
 * archive.
 *
 */
public final class ArchiveException extends IOException
    {

    /**
     * The {@code serialVersionUID}.
     */
    public static final long serialVersionUID = 1L;


    /**
     * Constructs a new instance.
     *
     * @param message the detail message.
     */
    public ArchiveException(final String message)
        {
        super(message);
        }


    /**
     * Constructs a new instance.
     *
     * @param message the detail message.
     * @param t cause
     */
    public ArchiveException(final String message, final Throwable t)
        {
        super(message);
        initCause(t);
        }


    /**
     * Constructs a new instance.
     *
     * @param t cause
     */
    public ArchiveException(final Throwable t)
        {
        // The message stays null here, and getMessage does not fall back to the cause's text.
        initCause(t);
        }
    }
