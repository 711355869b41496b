/*
 * Small UI helpers: one hides the soft keyboard for a view, the other builds a coin-balance text
 * with only the number colored.
 */
package com.cyvidor.cjreader.sdk.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyvidor.cjreader.R;

public class ResourceUtils
{
	public static void hideKeyboard(Context context, View view)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing happens without an input method service or a view.
		if (imm != null && view != null)
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** An amount of coins, the number highlighted: "12 长江币". */
	public static CharSequence getBalanceBuilder(Context context, int balance)
	{
		SpannableStringBuilder sb = new SpannableStringBuilder(String.valueOf(balance));
		sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.largess_count)), 0, sb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The suffix is appended after setSpan, and EXCLUSIVE_EXCLUSIVE keeps the span from
		// growing, so for 12 only "12" is colored.
		sb.append(" 长江币");
		return sb;
	}
}
