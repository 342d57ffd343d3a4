// Stand-in for the BidMachine SDK's response cache (R8-renamed m): its lock, entries and per-type controls.
package io.bidmachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class m {
    private static final m INSTANCE = new m();
    public static final Map<String, Object> d = new HashMap<>();
    public final Object a = new Object();
    public final ArrayList<AdResponse> b = new ArrayList<>();

    public static m a() {
        return INSTANCE;
    }

    /** Takes the first cached response that the parameters match out of the cache. */
    public AdResponse e(AdRequestParameters parameters) {
        synchronized (a) {
            for (AdResponse response : b) {
                if (parameters.isParametersMatched(response.adRequestParameters)) {
                    b.remove(response);
                    return response;
                }
            }
            return null;
        }
    }
}
