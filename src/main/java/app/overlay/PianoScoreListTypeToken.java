/*
 * Gson type token that lets a JSON response be read into a PianoScoreListBean.
 */
package app.overlay;

import com.google.gson.reflect.TypeToken;
import com.melrevan.up7723.tools.pianoscore.bean.PianoScoreListBean;

public final class PianoScoreListTypeToken extends TypeToken<PianoScoreListBean> {
}
