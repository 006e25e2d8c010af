/*
 * What a device control hands out as its MMI manager (libmmi MmiManager, libmmi158x MmiManager,
 * libmmi1562 MmiDevice): the one call they share, releasing their host listeners.
 */
package mmi;

public interface MmiHandle {
    void destroy();
}
