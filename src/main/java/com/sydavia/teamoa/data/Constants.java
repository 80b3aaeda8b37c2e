/*
 * Holds fixed display data used across the app: Chinese label arrays for pickers and statistics, a
 * photo-wall footer format, an image save directory, and chart colors and text sizes.
 */
package com.sydavia.teamoa.data;

public class Constants {

    /**
     * Takes one integer by position (%1$d), the photo count.
     */
    public static final String STR_PHOTO_WALL_FOOTER = "共 %1$d 张照片";


    public final static String[] holidayString = {"法定双休", "单休", "不休"};
    public final static String[] teamStageString = {"天使轮", "A轮", "B轮", "C轮", "D轮及以上"};
    public final static String[] teamTradeString = {"移动互联网", "社交网络", "O2O", "教育", "金融", "生活服务", "数据服务", "文化娱乐", "分类信息", "信息安全", "电子商务", "旅游"};


    public final static String[] CONSTELLATION = {"摩羯", "射手", "天蝎", "天秤", "处女", "狮子",
            "巨蟹", "双子", "金牛", "白羊", "双鱼", "水瓶"};

    public final static String[] AGE = {"70后", "80后", "90后", "00后", "其他"};

    /**
     * Ages are stored as strings, one for each year from 23 to 35, which gives thirteen entries.
     */
    public final static String[] AGE_INT = {"23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35"};

    public final static String[] PRO_TIME = {"1年内", "1-3年", "3-5年", "5-10年", "10年以上"};

    public final static String[] LEVEL = {"博士后", "博士", "研究生", "本科", "大专", "大专以下"};

    public final static String[] JOB_TIME = {"1年内", "满1年", "满2年", "满3年", "满4年", "5年以上"};

    /**
     * Page titles and panel titles share the same order, so index i names the same statistic in
     * both. Each panel title takes one float and shows it to one decimal place, so 27.46 prints as
     * "27.5". The last panel title has no placeholder, and String.format ignores any argument
     * passed to it.
     */
    public final static String[] STATISTIC_PAGE_TITLE = new String[]{
            "团队人数",
            "团队平均年龄",
            "成员平均入行时间",
            "成员平均在职时间",
            "成员人均创收能力"
    };
    public final static String[] STATISTIC_PANEL_TITLE = new String[]{
            "团队人数 %1$.1f人",
            "团队平均年龄 %1$.1f岁",
            "成员平均入行时间 %1$.1f年",
            "成员平均在职时间 %1$.1f年",
            "成员人均创收能力"
    };

    public final static String[] STATISTIC_PAGE_STAGE = new String[]{
            "微型团队",
            "青春活力",
            "资深专家团",
            "一股绳",
            ""
    };

    public final static String SAVE_FILE_DIR = "shading/image_save";

    /**
     * Colors are packed ARGB ints with 0xff alpha in the top byte, as Android color ints expect,
     * so every chart color here is fully opaque.
     */
    public final static int BAR_CHAR_HIGHTLIGHT_CLOR = 0xffff6d00;
    public final static int BAR_CHAR_NORMAL_CLOR = 0xff34536f;

    public final static int PIE_CHART_CLOR_1 = 0xfffd6b00;
    public final static int PIE_CHART_CLOR_1I = 0xfffd4e00;

    public final static int PIE_CHART_CLOR_2 = 0xff325470;
    public final static int PIE_CHART_CLOR_2I = 0xff2a3c50;

    public final static int BAR_CHART_TOP_VALUE_TEXT_SIZE = 13;

    public final static int BAR_CHART_LABEL_TEXT_SIZE = 15;
    /**
     * The label, other-label and top-value colors all reuse BAR_CHAR_NORMAL_CLOR, so changing that
     * one constant recolors all of them.
     */
    public final static int BAR_CHART_LABEL_TEXT_COLOR = BAR_CHAR_NORMAL_CLOR;

    public final static int BAR_CHART_LABEL_OTHER_TEXT_SIZE = 11;
    public final static int BAR_CHART_LABEL_OTHER_TEXT_COLOR = BAR_CHAR_NORMAL_CLOR;

    public final static int BAR_CHART_TOP_VALUE_TEXT_COLOR = BAR_CHAR_NORMAL_CLOR;
}
