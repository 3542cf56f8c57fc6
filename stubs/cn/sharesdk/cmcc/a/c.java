// Plain stand-in for the fallback screen of the MobSDK/ShareSDK sign-in SDK (not served): a
// FakeActivity saying that the phone could not be verified. However it closes, its receiver gets
// a result map with isFinish true.
package cn.sharesdk.cmcc.a;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mob.tools.FakeActivity;

import java.util.HashMap;

import cn.sharesdk.cmcc.core.a_2;
import cn.sharesdk.cmcc.utils.CmccCallback;

public class c extends FakeActivity {
    private boolean fallback;

    /** true when automatic verification failed, false when the user confirmed the shown number. */
    public void a(boolean fallback) {
        this.fallback = fallback;
    }

    /** Ignored; this plain screen reports nothing to the callback itself. */
    public void a(CmccCallback<String> callback) {
    }

    /** Ignored; this plain screen sends no request. */
    public void a(a_2 request) {
    }

    public void onCreate() {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("isFinish", true);
        setResult(result);

        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(activity);
        message.setTextColor(Color.WHITE);
        message.setText(fallback
                ? "This phone's number could not be verified."
                : "This number could not be verified here.");
        root.addView(message);
        Button close = new Button(activity);
        close.setText("OK");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close);
        activity.setContentView(root);
    }
}
