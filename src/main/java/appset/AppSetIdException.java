/*
 * Checked exception raised when app set id data cannot be stored.
 */
package appset;

public final class AppSetIdException extends Exception {
    public AppSetIdException(String message) {
        super(message);
    }
}
