// Stand-in for the WebSocket client library (not served): what the connection tells the app.
package dispatcher;

import java.nio.ByteBuffer;

import framing.Frame;
import response.SendError;

public interface ResponseListener {

    void onConnected(ClientSession session);

    void onConnectFailed(Throwable e, ClientSession session);

    void onDisconnect(ClientSession session);

    void onFrameSent(Frame frame, ClientSession session);

    void onFrameReceived(Frame frame, ClientSession session);

    void onMessage(String message, ClientSession session);

    void onBinaryMessage(ByteBuffer byteBuffer, ClientSession session);

    void onSendDataError(SendError error, ClientSession session);
}
