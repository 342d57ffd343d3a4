/*
 * Contract for an ad's shown, clicked and failed events, plus attaching, binding and unbinding its
 * views and posting work.
 */
package ad.render;

import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public interface AdEventListener extends Serializable {

    void onShown();

    void onClicked();

    void onError(AdFailure failure);

    void attachView(View view, ViewGroup viewGroup);

    void onViewUnbound(View view);

    void onViewBound(View view);

    void post(Runnable runnable);

}
