// Stand-in for the BidMachine SDK's waiting request (R8-renamed b): auction URL, loaded object and request.
package io.bidmachine;

public class b {
    public final String a;
    public final Object b;
    public final AdRequest c;

    public b(String a, Object b, AdRequest c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
