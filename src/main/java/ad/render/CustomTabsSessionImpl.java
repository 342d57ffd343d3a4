/*
 * A concrete session type that adds nothing of its own; its constructor passes the service,
 * component name and context straight to CustomTabsSessionBase.
 */
package ad.render;

import android.content.ComponentName;
import android.content.Context;
import android.support.customtabs.ICustomTabsService;

public final class CustomTabsSessionImpl extends CustomTabsSessionBase {

    public CustomTabsSessionImpl(ICustomTabsService service,
                                 ComponentName component,
                                 Context context) {
        super(service, component, context);
    }

}
