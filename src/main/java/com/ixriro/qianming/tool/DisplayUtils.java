/*
 * Scales dip to whole pixels by screen density and counts string length per code point, weighted
 * by script.
 */
package com.ixriro.qianming.tool;

import android.content.Context;

public class DisplayUtils {

	public static int dipToPix(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds: 15dip at density 1.5 is 22.5, giving 23.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * Length in units: a CJK character counts 2, any other character 1.
	 */
	public static int getTextLength(String s) {
		if (s == null) {
			return 0;
		}
		int length = 0;
		int i = 0;
		while (i < s.length()) {
			int cp = s.codePointAt(i);
			length += isCjk(cp) ? 2 : 1;
			// Steps by code point, so a surrogate pair counts once; "a汉" gives 1 + 2 = 3.
			i += Character.charCount(cp);
		}
		return length;
	}

	private static boolean isCjk(int cp) {
		Character.UnicodeScript script = Character.UnicodeScript.of(cp);
		if (script == Character.UnicodeScript.HAN
				|| script == Character.UnicodeScript.HIRAGANA
				|| script == Character.UnicodeScript.KATAKANA
				|| script == Character.UnicodeScript.HANGUL) {
			return true;
		}
		// Fullwidth forms and CJK punctuation such as "。" fall in the common script, so this block
		// test catches them.
		Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
		return block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}
}
