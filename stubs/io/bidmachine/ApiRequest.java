// Stand-in for the BidMachine SDK's API request: keeps the last request it was handed.
package io.bidmachine;

public class ApiRequest {
    public static Builder<?, ?> lastRequest;

    public static class ApiEventDataBinder {
    }

    public static class Builder<T, R> {
        public String url;
        public Object method;
        public Object dataBinder;
        public T requestData;

        public Builder<T, R> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T, R> setMethod(Object method) {
            this.method = method;
            return this;
        }

        public Builder<T, R> setDataBinder(Object dataBinder) {
            this.dataBinder = dataBinder;
            return this;
        }

        public Builder<T, R> setRequestData(T requestData) {
            this.requestData = requestData;
            return this;
        }

        /**
         * Sends nothing: it only stores this builder in lastRequest, replacing any earlier one.
         */
        public void request() {
            lastRequest = this;
        }
    }
}
