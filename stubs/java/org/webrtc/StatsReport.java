// Stand-in for the WebRTC library: lets the project's code run without moving media.
package org.webrtc;

public class StatsReport {
    public final String id;
    public final String type;
    public final Value[] values;

    StatsReport(String id, String type, Value... values) {
        this.id = id;
        this.type = type;
        this.values = values;
    }

    public static class Value {
        public final String name;
        public final String value;

        Value(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
