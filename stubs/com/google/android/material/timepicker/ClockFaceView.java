// Stand-in for the Material components' ClockFaceView: counts its face updates.
package com.google.android.material.timepicker;

public class ClockFaceView {
    public int updates;

    public void h() {
        updates++;
    }
}
