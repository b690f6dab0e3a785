package unnamed;

/**
 * Receiver for routed messages, events and raw byte payloads.
 */
public interface MessageHandler {

    public void handleMessage(int destination, int type, Object data);

    public void handleEvent(int source, int type, Object data);

    public void handleBytes(int type, byte[] bytes);
}
