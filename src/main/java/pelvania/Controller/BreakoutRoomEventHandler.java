/*
 * Declares the two notifications that a breakout EnxRoom sends its owner; only the connected one
 * carries the room metadata.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Lets a breakout room EnxRoom tell its EnxBreakoutRoom that it connected or disconnected.
 */
public interface BreakoutRoomEventHandler {

    void onBreakoutRoomConnected(EnxRoom enxRoom, JSONObject roomMetadata);

    void onBreakoutRoomDisconnected(EnxRoom enxRoom);
}
