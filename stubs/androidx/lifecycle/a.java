// Stand-in for androidx.lifecycle's LifecycleRegistry (R8-renamed a): keeps the events it handles, in order.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class a {
    public final List<Object> events = new ArrayList<>();

    public void f(Object event) {
        events.add(event);
    }
}
