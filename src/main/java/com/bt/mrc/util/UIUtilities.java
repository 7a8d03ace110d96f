package com.bt.mrc.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short notices. The flag asks for the long Toast, as for a server's reason.
 */
public class UIUtilities {

	public static void showToast(Context context, String strMessage, boolean blnLong)
	{
		Toast.makeText(context, strMessage, blnLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * The id is resolved before any Toast, so an unknown id throws Resources.NotFoundException.
	 */
	public static void showToast(Context context, int resId, boolean blnLong)
	{
		showToast(context, context.getString(resId), blnLong);
	}

	/**
	 * Resource messages default to the short Toast.
	 */
	public static void showToast(Context context, int resId)
	{
		showToast(context, resId, false);
	}
}
