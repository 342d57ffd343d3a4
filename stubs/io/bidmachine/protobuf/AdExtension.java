// Stand-in for the BidMachine SDK's protobuf messages: the ad extension's event configuration.
package io.bidmachine.protobuf;

import java.util.Collections;
import java.util.List;

public class AdExtension {
    public static class EventConfiguration {
        private static final EventConfiguration DEFAULT_INSTANCE = new EventConfiguration("", Collections.emptyList(), null);
        private final String url;
        private final List<Integer> actionsList;
        private final Object context;

        public EventConfiguration(String url, List<Integer> actionsList, Object context) {
            this.url = url;
            this.actionsList = actionsList;
            this.context = context;
        }

        public static EventConfiguration getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Protobuf string getters never return null; this one returns whatever the constructor
         * got, null included.
         */
        public String getUrl() {
            return url;
        }

        public List<Integer> getActionsList() {
            return actionsList;
        }

        public Object getContext() {
            return context;
        }
    }
}
