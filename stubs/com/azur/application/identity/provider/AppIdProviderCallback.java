// Stand-in for the app identity provider library (com.azur.application.identity.provider).
package com.azur.application.identity.provider;

public interface AppIdProviderCallback {
}
