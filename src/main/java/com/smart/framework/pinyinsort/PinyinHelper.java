package com.smart.framework.pinyinsort;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into upper-case pinyin without tones (with pinyin4j), so that
 * "中国" gives "ZHONGGUO". Other characters are kept as they are; for a character with several
 * readings the first is used.
 */
public class PinyinHelper {

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The pinyin of text; null gives an empty string.
     */
    public String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (readings != null && readings.length > 0) {
                builder.append(readings[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
