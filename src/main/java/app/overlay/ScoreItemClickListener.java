/*
 * Handles a click on one score row. It switches the main activity from the score list to the score
 * text view, puts the back drawable above the back button and labels it, then shows the bean's
 * content with each separator replaced by three spaces. The activity is reached through the
 * adapter's listener, which must be a DeviceIdListener whose context is a MainActivity, or the
 * casts throw.
 */
package app.overlay;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.net.DeviceIdListener;

import com.melrevan.up7723.tools.painoscore.ymzx.R;
import com.melrevan.up7723.tools.pianoscore.MainActivity;
import com.melrevan.up7723.tools.pianoscore.PianoScoreAdapter;
import com.melrevan.up7723.tools.pianoscore.bean.PianoScoreListBean;

import text.TextUtil;

public final class ScoreItemClickListener implements View.OnClickListener {
    public final PianoScoreAdapter adapter;
    public final PianoScoreListBean.PianoScoreBean bean;

    public ScoreItemClickListener(PianoScoreAdapter adapter, PianoScoreListBean.PianoScoreBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public final void onClick(View view) {
        MainActivity parent = (MainActivity) ((DeviceIdListener) adapter.listener).context;
        View scoreList = parent.scoreList;
        if (scoreList != null) {
            scoreList.setVisibility(View.GONE);
        }
        View scoreText = parent.scoreText;
        if (scoreText != null) {
            scoreText.setVisibility(View.VISIBLE);
        }
        Drawable drawable = parent.getDrawable(R.drawable.back);
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
            // minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        TextView backButton = parent.backButton;
        if (backButton != null) {
            // The second slot is the top one, so the icon sits above the button's text.
            backButton.setCompoundDrawables(null, drawable, null, null);
        }
        // This is the same backButton view read again, so the text set here shows under the icon.
        TextView backLabel = parent.backButton;
        if (backLabel != null) {
            backLabel.setText("返回");
        }
        if (!TextUtils.isEmpty(bean.content)) {
            TextView contentView = parent.scoreText;
            if (contentView != null) {
                String content = bean.content;
                // Replaces every separator found by TextUtil.indexOf with three spaces
                int index = TextUtil.indexOf(content, 0, false);
                if (index >= 0) {
                    // Sized for one single-character separator turning into three spaces; for
                    // example, a 3-character string with one separator becomes 5 characters. The
                    // builder grows if there are more separators.
                    int capacity = content.length() - 1 + 3;
                    // The capacity is negative only when length + 2 overflows int.
                    if (capacity < 0) {
                        throw new OutOfMemoryError();
                    }
                    StringBuilder builder = new StringBuilder(capacity);
                    int start = 0;
                    do {
                        builder = builder.append(content, start, index).append("   ");
                        start = index + 1;
                        // Stops once the index reaches or passes the end of the content.
                        if (index >= content.length()) {
                            break;
                        }
                        index = TextUtil.indexOf(content, start, false);
                    } while (index > 0);
                    // Appends whatever follows the last replaced separator.
                    content = builder.append(content, start, content.length()).toString();
                }
                // When no separator is found, the content is set unchanged.
                contentView.setText(content);
            }
        }
    }
}
