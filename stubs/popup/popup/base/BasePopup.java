// Stand-in for the popup window base library (popup.base), which is not served: only what the app calls.
package popup.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * A full-screen PopupWindow over the activity. The subclass gives the popup view (asked for in the constructor,
 * so it exists when the subclass constructor goes on), the view to animate, the show animation and the view
 * whose tap dismisses the popup.
 */
public abstract class BasePopup {
    private final Activity context;
    private final View popupView;
    private final View animationView;
    private final PopupWindow window;

    public BasePopup(Activity context) {
        this.context = context;
        popupView = createPopupView();
        animationView = getAnimationView();
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dismissView = getDismissView();
        if (dismissView != null) dismissView.setOnClickListener(v -> dismiss());
        if (animationView != null) animationView.setClickable(true); // taps on the popup's body do not reach the dismiss view
    }

    protected abstract Animation createShowAnimation();

    public abstract View getDismissView();

    public abstract View createPopupView();

    public abstract View getAnimationView();

    public Activity getContext() { return context; }

    /** Shows the popup over the activity's decor view and starts the show animation on the animation view. */
    public void showPopupWindow() {
        window.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        Animation animation = createShowAnimation();
        if (animation != null && animationView != null) animationView.startAnimation(animation);
    }

    public void dismiss() { window.dismiss(); }

    /** Moves vertically from fromY to toY (px) in durationMs. */
    protected Animation createTranslateAnimation(int fromY, int toY, int durationMs) {
        Animation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(durationMs);
        return animation;
    }

    /** Grows from nothing to full size about the centre in 300 ms. */
    protected Animation createScaleAnimation() {
        Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        return animation;
    }
}
