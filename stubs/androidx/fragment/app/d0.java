// Stand-in for androidx.fragment's pending-work holder (R8-renamed d0): e() runs the work in b.
package androidx.fragment.app;

import java.util.ArrayList;

public class d0 {
    public final ArrayList<Runnable> b = new ArrayList<>();

    public void e() {
        while (!b.isEmpty()) {
            b.remove(0).run();
        }
    }
}
