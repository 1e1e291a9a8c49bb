// Stand-in for the WebSocket client library (not served): why a message was not sent.
package response;

public final class SendError {

    private final String description;

    public SendError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
