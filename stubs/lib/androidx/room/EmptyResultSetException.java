/*
 * Stand-in for androidx.room.EmptyResultSetException (room-rxjava2, not served here): thrown by a
 * DAO's Single query that matched no row.
 */
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
