/*
 * Data shape of the score list response: a list of scores, each with a title, content and id, plus
 * two tool strings.
 */
package com.melrevan.up7723.tools.pianoscore.bean;

import java.util.List;

public class PianoScoreListBean {

    public List<PianoScoreBean> list;
    public String share_tool;
    public String more_tool;

    public static class PianoScoreBean {
        /**
         * 琴谱标题
         */
        public String title;
        /**
         * 琴谱内容
         */
        public String content;
        public int id;
    }
}
