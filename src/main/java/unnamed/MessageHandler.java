/*
 * Callback contract for request results: messages, events and raw bytes, each tagged with
 * requestId.
 */
package unnamed;

public interface MessageHandler {

    public void handleMessage(int requestId, int type, Object data);

    public void handleEvent(int requestId, int type, Object data);

    public void handleBytes(int requestId, byte[] bytes);
}
