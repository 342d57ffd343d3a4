// Stand-in for androidx.recyclerview's StaggeredGridLayoutManager: counts its gap checks.
package androidx.recyclerview.widget;

public class StaggeredGridLayoutManager {
    public int gapChecks;

    public boolean checkForGaps() {
        gapChecks++;
        return false;
    }
}
