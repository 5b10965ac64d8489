package bridge;

/** The survey bridge's name for {@link common.BridgeLog#record}. */
public final class BridgeLog extends common.BridgeLog {

    private BridgeLog() {}

    public static void logCall(String bridge, String request, String response) {
        record(bridge, request, response);
    }
}
