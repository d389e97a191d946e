/*
 * Takes a search response and replaces the adapter's items with its list rather than adding to
 * them, keeping MainActivity's loading flag true from start until success or finish.
 */
package app.overlay

import com.melrevan.up7723.tools.pianoscore.MainActivity
import com.melrevan.up7723.tools.pianoscore.PianoScoreAdapter
import com.melrevan.up7723.tools.pianoscore.bean.PianoScoreListBean

import java.lang.reflect.Type

import app.net.JsonCallback

class ScoreListCallback(val activity: MainActivity, type: Type) :
    JsonCallback<PianoScoreListBean>(
        activity, type
    ) {
    override fun onSuccess(resp: Any?) {
        // The cast throws if resp is not a PianoScoreListBean.
        val t = resp as PianoScoreListBean
        (activity.scoreList?.adapter as PianoScoreAdapter).items.clear()
        (activity.scoreList?.adapter as PianoScoreAdapter).items.addAll(t.list)
        activity.scoreList?.adapter?.notifyDataSetChanged()
        activity.loading = false
    }

    override fun onStart() {
        activity?.loading = true;
    }

    override fun onFinish() {
        activity?.loading = false;
    }
}
