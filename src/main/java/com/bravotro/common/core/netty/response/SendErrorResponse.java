package com.bravotro.common.core.netty.response;

/**
 * A text that could not be sent, and why.
 */
public class SendErrorResponse {

    private final Request request;
    private final String errorMessage;

    public SendErrorResponse(Request request, String errorMessage) {
        this.request = request;
        this.errorMessage = errorMessage;
    }

    public Request getRequest() {
        return request;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * What was to be sent.
     */
    public static class Request {
        private final Object requestData;

        public Request(Object requestData) {
            this.requestData = requestData;
        }

        public Object getRequestData() {
            return requestData;
        }
    }
}
