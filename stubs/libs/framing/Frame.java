// Stand-in for the WebSocket client library (not served): a sent or received frame.
package framing;

public final class Frame {

    private final String text;

    public Frame(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
