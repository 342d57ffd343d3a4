/*
 * Passes the outcome of a Play services task to an AppIdProviderCallback. A success result, cast
 * to AppSetIdInfo, goes to AppIdProvider.a and a failure exception goes to AppIdProvider.b. Both
 * calls receive the callback stored at construction.
 */
package ad.render;

import com.azur.application.identity.provider.AppIdProvider;
import com.azur.application.identity.provider.AppIdProviderCallback;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class AppSetIdListener implements OnSuccessListener, OnFailureListener {
    public final AppIdProviderCallback callback;

    public AppSetIdListener(AppIdProviderCallback callback) {
        this.callback = callback;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception e) {
        AppIdProvider.b(this.callback, e);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object result) {
        // The cast throws ClassCastException if the task yields anything other than an
        // AppSetIdInfo.
        AppIdProvider.a(this.callback, (AppSetIdInfo) result);
    }
}
