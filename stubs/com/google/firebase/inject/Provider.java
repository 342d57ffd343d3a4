// Stand-in for Firebase components (com.google.firebase.inject).
package com.google.firebase.inject;

public interface Provider {
    Object get();
}
