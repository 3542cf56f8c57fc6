// Plain stand-in for the verification layout of the MobSDK/ShareSDK sign-in SDK (not served),
// built in code: a bar for notes, a waiting view, and the manual view (phone row, panel shown on
// tap, confirm button).
package cn.sharesdk.cmcc.b;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.cmcc.utils.CmccCallback;

public class e {
    /** The phone number. */
    public TextView e;
    /** Confirm. */
    public Button f;
    /** The phone row, holding e. */
    public RelativeLayout g_4;
    /** The panel shown when the phone row is tapped. */
    public LinearLayout h;

    private final LinearLayout root;
    private final TextView bar;
    private final LinearLayout waitingView;
    private final LinearLayout manualView;

    public e(Activity activity) {
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);

        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        bar = text(activity, null);
        bar.setVisibility(View.GONE);
        root.addView(bar);

        waitingView = progress(activity, "Verifying this phone's number...");
        root.addView(waitingView);

        manualView = new LinearLayout(activity);
        manualView.setOrientation(LinearLayout.VERTICAL);
        manualView.setVisibility(View.GONE);

        g_4 = new RelativeLayout(activity);
        g_4.setPadding(0, pad, 0, pad);
        e = text(activity, null);
        e.setTextSize(20);
        RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        left.addRule(RelativeLayout.CENTER_VERTICAL);
        g_4.addView(e, left);
        RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        right.addRule(RelativeLayout.CENTER_VERTICAL);
        g_4.addView(text(activity, "Tap to verify"), right);
        manualView.addView(g_4);

        h = progress(activity, "Verifying this number...");
        h.setVisibility(View.GONE);
        manualView.addView(h);

        f = new Button(activity);
        f.setText("Confirm");
        manualView.addView(f);
        root.addView(manualView);
    }

    /** Ignored; this plain layout has no control that reports to it. */
    public void a(CmccCallback<String> callback) {
    }

    /** The root view, for setContentView. */
    public View a() {
        return root;
    }

    /** Shows the waiting view while waiting, hides it otherwise. */
    public void a(boolean waiting) {
        waitingView.setVisibility(waiting ? View.VISIBLE : View.GONE);
    }

    /** Hides the manual view while waiting, shows it otherwise. */
    public void c(boolean waiting) {
        manualView.setVisibility(waiting ? View.GONE : View.VISIBLE);
    }

    /** Shows that string resource in the bar. */
    public void a(int stringRes) {
        if (stringRes != 0) {
            bar.setText(stringRes);
            bar.setVisibility(View.VISIBLE);
        }
    }

    private static LinearLayout progress(Activity activity, String value) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.addView(new ProgressBar(activity));
        view.addView(text(activity, value));
        return view;
    }

    private static TextView text(Activity activity, String value) {
        TextView view = new TextView(activity);
        view.setTextColor(Color.WHITE);
        if (value != null) {
            view.setText(value);
        }
        return view;
    }
}
