package cp;

/**
 * A rule of the tournament was broken, such as a result that a game can't have. The message is
 * shown to the user.
 */
public class ChessPairerException extends Exception {
    public ChessPairerException(String message) {
        super(message);
    }
}
