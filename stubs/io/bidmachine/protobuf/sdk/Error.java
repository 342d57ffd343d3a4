// Stand-in for the BidMachine SDK's protobuf messages: an SDK error with its data and reason.
package io.bidmachine.protobuf.sdk;

public class Error {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Data error;
        public Data reason;

        public Builder setError(Data error) {
            this.error = error;
            return this;
        }

        public Builder setReason(Data reason) {
            this.reason = reason;
            return this;
        }
    }

    public static class Data {
        public final int code;
        public final String description;

        private Data(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private int code;
            private String description;

            public Builder setCode(int code) {
                this.code = code;
                return this;
            }

            /**
             * Accepts null here; a generated protobuf string setter throws NullPointerException on
             * null.
             */
            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Data build() {
                return new Data(code, description);
            }
        }
    }
}
