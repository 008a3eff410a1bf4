// Stand-in for a pinyin helper (c.b.a.a.b_2, a PinyinHelper): converts Chinese text to toneless
// pinyin with pinyin4j.
package c.b.a.a;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** e(text, separator): each Chinese character becomes its first reading; other characters stay. */
public class b_2 {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** convertToPinyinString: "中国" with "" gives "zhongguo"; "Chad" stays "Chad". */
    public static String e(String text, String separator) throws BadHanyuPinyinOutputFormatCombination {
        StringBuilder out = new StringBuilder();
        boolean lastWasPinyin = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (readings != null && readings.length > 0) {
                if (out.length() > 0) {
                    out.append(separator);
                }
                out.append(readings[0]);
                lastWasPinyin = true;
            } else {
                if (lastWasPinyin) {
                    out.append(separator);
                }
                out.append(c);
                lastWasPinyin = false;
            }
        }
        return out.toString();
    }
}
