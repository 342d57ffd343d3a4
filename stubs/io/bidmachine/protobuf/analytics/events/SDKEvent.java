// Stand-in for the BidMachine SDK's protobuf messages: an SDK event, holding the fields it was built with.
package io.bidmachine.protobuf.analytics.events;

import java.util.LinkedHashMap;
import java.util.Map;

public class SDKEvent {
    public final Map<String, Object> fields;

    private SDKEvent(Map<String, Object> fields) {
        this.fields = fields;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, Object> fields = new LinkedHashMap<>();

        /**
         * Null values are stored here; generated protobuf setters for message fields throw
         * NullPointerException on null instead.
         */
        private Builder set(String name, Object value) {
            fields.put(name, value);
            return this;
        }

        public Builder setAction(int value) { return set("action", value); }
        public Builder setBillable(boolean value) { return set("billable", value); }
        public Builder setContext(Object value) { return set("context", value); }
        public Builder setStartTime(Object value) { return set("startTime", value); }
        public Builder setFinishTime(Object value) { return set("finishTime", value); }
        public Builder setAdType(Object value) { return set("adType", value); }
        public Builder setNetwork(Object value) { return set("network", value); }
        public Builder setPrice(double value) { return set("price", value); }
        public Builder setCustomParams(Object value) { return set("customParams", value); }
        public Builder setError(Object value) { return set("error", value); }

        public SDKEvent build() {
            return new SDKEvent(new LinkedHashMap<>(fields));
        }
    }
}
