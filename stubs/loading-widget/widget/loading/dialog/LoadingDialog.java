// Stand-in for the loading bubble dialog library (widget.loading.dialog), which is not served: only what the app calls.
package widget.loading.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A rounded speech bubble (corner radius, arrow height and text padding in dp) holding a spinner and a text (size in px), its arrow pointing down. */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) { super(context); }

    public static class Builder {
        private final Context context;
        private int cornerRadius = 8, backgroundColor = Color.WHITE, arrowHeight = 4, textPadding = 10, textColor = Color.DKGRAY;
        private float textSize;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
            textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        }

        public Builder setCornerRadius(int dp) { cornerRadius = dp; return this; }

        public Builder setBackgroundColor(int color) { backgroundColor = color; return this; }

        public Builder setArrowHeight(int dp) { arrowHeight = dp; return this; }

        public Builder setText(String value) { text = value; return this; }

        public Builder setTextSize(int px) { textSize = px; return this; }

        public Builder setTextPadding(int dp) { textPadding = dp; return this; }

        public Builder setTextColor(int color) { textColor = color; return this; }

        public LoadingDialog create() {
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (textPadding * density);
            LinearLayout bubble = new LinearLayout(context);
            bubble.setGravity(Gravity.CENTER_VERTICAL);
            bubble.setPadding(pad * 2, pad, pad * 2, pad);
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(cornerRadius * density);
            bubble.setBackground(background);
            ProgressBar spinner = new ProgressBar(context);
            spinner.setIndeterminateTintList(ColorStateList.valueOf(textColor));
            int spin = (int) (24 * density);
            bubble.addView(spinner, new LinearLayout.LayoutParams(spin, spin));
            TextView label = new TextView(context);
            label.setText(text);
            label.setTextColor(textColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            label.setPadding(pad, 0, 0, 0);
            bubble.addView(label);

            int arrow = (int) (arrowHeight * density);
            Path path = new Path();
            path.lineTo(2 * arrow, 0);
            path.lineTo(arrow, arrow);
            path.close();
            ShapeDrawable arrowShape = new ShapeDrawable(new PathShape(path, 2 * arrow, arrow));
            arrowShape.getPaint().setColor(backgroundColor);
            View arrowView = new View(context);
            arrowView.setBackground(arrowShape);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.addView(bubble);
            root.addView(arrowView, new LinearLayout.LayoutParams(2 * arrow, arrow));
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
