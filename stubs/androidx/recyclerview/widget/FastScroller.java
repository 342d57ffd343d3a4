// Stand-in for androidx.recyclerview's FastScroller: its show/hide animator and state.
package androidx.recyclerview.widget;

import android.animation.ValueAnimator;

public class FastScroller {
    public final ValueAnimator mShowHideAnimator = ValueAnimator.ofFloat(0f, 1f);
    public int mAnimationState;
}
