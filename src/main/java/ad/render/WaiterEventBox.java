/*
 * Holds one Waiter and renders it as WaiterEB(...) in toString.
 */
package ad.render;

public final class WaiterEventBox {
    public final Waiter waiter;

    public WaiterEventBox(Waiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + this.waiter + ")";
    }
}
