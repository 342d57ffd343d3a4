/*
 * A plain holder of samples, two indexes and a weight total; lastIndex starts at -1.
 */
package ad.render;

import java.util.ArrayList;

public final class SampleWindow {
    public final ArrayList samples = new ArrayList();
    public int lastIndex = -1;
    public int nextIndex;
    public int totalWeight;
}
