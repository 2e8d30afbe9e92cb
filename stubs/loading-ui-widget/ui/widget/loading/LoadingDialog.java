// Stand-in for the loading HUD dialog library (ui.widget.loading), which is not served: only what the app calls.
package ui.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A rounded box (size, corner radius and padding in dp) with a spinner and a label (size in px). */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) { super(context); }

    public static class Builder {
        private final Context context;
        private int size = 100, cornerRadius = 4, padding = 10, labelColor = Color.WHITE, backgroundColor = Color.DKGRAY;
        private float labelSize;
        private String label = "";

        public Builder(Context context) {
            this.context = context;
            labelSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        }

        public Builder setSize(int dp) { size = dp; return this; }

        public Builder setLabelColor(int color) { labelColor = color; return this; }

        public Builder setCornerRadius(int dp) { cornerRadius = dp; return this; }

        public Builder setLabel(String text) { label = text; return this; }

        public Builder setLabelSize(int px) { labelSize = px; return this; }

        public Builder setPadding(int dp) { padding = dp; return this; }

        public Builder setBackgroundColor(int color) { backgroundColor = color; return this; }

        public LoadingDialog create() {
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setMinimumWidth((int) (size * density));
            box.setMinimumHeight((int) (size * density));
            int pad = (int) (padding * density);
            box.setPadding(pad, pad, pad, pad);
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(cornerRadius * density);
            box.setBackground(background);
            ProgressBar spinner = new ProgressBar(context);
            spinner.setIndeterminateTintList(ColorStateList.valueOf(labelColor));
            box.addView(spinner);
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextColor(labelColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            text.setPadding(0, pad, 0, 0);
            box.addView(text);
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(box);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
