// Stand-in for the Fyber SDK's ignite logger (R8-renamed k): keeps the last error it logged.
package com.fyber.inneractive.sdk.ignite;

public class k {
    public String lastMessage;
    public Throwable lastError;

    public void e(String message, Throwable error) {
        lastMessage = message;
        lastError = error;
    }
}
