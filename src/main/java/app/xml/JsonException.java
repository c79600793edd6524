package app.xml;

/**
 * Thrown when a text is not the JSON or XML that a node or array is built from.
 */
public class JsonException extends RuntimeException {
    /**
     * Unchecked, so parse failures need no throws clause. The cause holds the parser's own error.
     */
    public JsonException(Throwable cause) {
        super(cause);
    }
}
