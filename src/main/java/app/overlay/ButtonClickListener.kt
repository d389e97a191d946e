/*
 * Routes clicks from MainActivity's tip image and floating panel buttons to one of four
 * behaviours, chosen by the action constant given at construction. Each behaviour reads and
 * changes the activity's shared views, page counter and loading flag. Delete resets paging and
 * refills the list through loadNextPage. Search sends a one-off query that ScoreListCallback
 * answers, back works in two taps, and tip asks UiUtils for permission.
 */
package app.overlay

import android.text.TextUtils
import android.view.View

import com.google.gson.reflect.TypeToken
import com.up7723.http.utils.ServiceInterface
import com.melrevan.up7723.tools.painoscore.ymzx.R
import com.melrevan.up7723.tools.pianoscore.MainActivity
import com.melrevan.up7723.tools.pianoscore.PianoScoreAdapter
import com.melrevan.up7723.tools.pianoscore.bean.PianoScoreListBean

import app.net.ApiRequester

import permission.UiUtils

const val ACTION_TIP = 0
const val ACTION_BACK = 1
const val ACTION_SEARCH = 2
const val ACTION_DEL = 3

class ButtonClickListener(
    val activity: MainActivity, val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            ACTION_DEL -> {
                activity.searchInput?.text?.clear()
                activity.scoreList?.visibility = View.VISIBLE
                activity.scoreText?.visibility = View.GONE
                // Paging restarts at 1 and the old items are dropped first, so loadNextPage
                // appends page 1 to an empty list. If a request is already loading, loadNextPage
                // returns at once and the list stays empty.
                activity.page = 1
                (activity.scoreList?.adapter as PianoScoreAdapter).items.clear()
                activity.loadNextPage()
            }
            ACTION_SEARCH -> {
                activity.scoreList?.visibility = View.VISIBLE;
                activity.scoreText?.visibility = View.GONE;
                // Nothing is sent while another request is loading or when the input is blank
                // after trimming, so input made only of spaces does nothing.
                if (!activity.loading && !TextUtils.isEmpty(activity.searchInput?.text?.trim())) {
                    activity.loading = true
                    val param: HashMap<String, Any?> = hashMapOf(
                        "page" to 1,
                        "list_rows" to 100,
                        "search_word" to activity.searchInput?.text?.trim().toString()
                    )
                    val type = object : TypeToken<PianoScoreListBean>() {}.type
                    ApiRequester.sendRequest(activity.applicationContext, ServiceInterface.text_tool_s, param,
                        ScoreListCallback(activity, type))
                }
            }
            ACTION_BACK -> {
                // The first tap shows the list, swaps in the exit icon and sets the label that
                // this check matches. Only a second tap ends the process.
                if (activity.backButton?.text == "退出") {
                    System.exit(0)
                } else {
                    activity.scoreList?.visibility = View.VISIBLE;
                    activity.scoreText?.visibility = View.GONE;
                    var drawable = activity.getDrawable(R.drawable.exit)?.apply {
                        setBounds(0, 0, minimumWidth, minimumHeight)
                    }
                    activity.backButton?.setCompoundDrawables(null, drawable, null, null)
                    activity.backButton?.text = "退出"
                }
            }
            ACTION_TIP -> {
                UiUtils.requestPermission(activity)
            }
        }
    }
}
