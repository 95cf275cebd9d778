package unnamed;

/**
 * Thrown when a server answer is malformed or lacks a value the SDK needs.
 */
final class ProtocolException extends Exception {

    ProtocolException(String msg) {
        super(msg);
    }
}
