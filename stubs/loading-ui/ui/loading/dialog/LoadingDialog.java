// Stand-in for the loading HUD dialog library (ui.loading.dialog), which is not served: only what the app calls.
package ui.loading.dialog;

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

/** A rounded box (size, corner radius and padding in dp) with a spinner and a message (text size in px) in the foreground colour. */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) { super(context); }

    public static class Builder {
        private final Context context;
        private int size = 100, cornerRadius = 4, padding = 10, foregroundColor = Color.WHITE, backgroundColor = Color.DKGRAY;
        private float textSize;
        private String message = "";

        public Builder(Context context) {
            this.context = context;
            textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        }

        public Builder setSize(int dp) { size = dp; return this; }

        public Builder setForegroundColor(int color) { foregroundColor = color; return this; }

        public Builder setCornerRadius(int dp) { cornerRadius = dp; return this; }

        public Builder setMessage(String text) { message = text; return this; }

        public Builder setTextSize(int px) { textSize = px; return this; }

        public Builder setPadding(int dp) { padding = dp; return this; }

        public Builder setBackgroundColor(int color) { backgroundColor = color; return this; }

        public LoadingDialog build() {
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
            spinner.setIndeterminateTintList(ColorStateList.valueOf(foregroundColor));
            box.addView(spinner);
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(foregroundColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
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
