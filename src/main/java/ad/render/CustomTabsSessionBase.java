package ad.render;

import android.content.ComponentName;
import android.content.Context;
import android.support.customtabs.ICustomTabsService;

/**
 * A Custom Tabs session: the bound service, the component it runs in and the context that bound it.
 */
public abstract class CustomTabsSessionBase {
    public final ICustomTabsService service;
    public final ComponentName component;
    public final Context context;

    protected CustomTabsSessionBase(ICustomTabsService service, ComponentName component, Context context) {
        this.service = service;
        this.component = component;
        this.context = context;
    }
}
