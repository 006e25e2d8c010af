/*
 * Arguments of one queued GattTask of this kind.
 */
package com.lorvevel.liblinker.physical.gatt;

class ConnectionPriorityArgs {
    private final int priority;

    ConnectionPriorityArgs(int priority) {
        this.priority = priority;
    }

    int getPriority() {
        return priority;
    }
}
