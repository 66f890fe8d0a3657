/*
 * Reports whether the context's active network is connected or connecting, as ConnectivityManager
 * tells it; any failure returns false.
 */
package com.welranor.dynedplus.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class InternetUtil {
	
	public static boolean isOnline(Context context) {
		try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo().isConnectedOrConnecting();

		} catch (Exception e) {
			// No active network (or no service) counts as offline
		}
		return false;

	}

}
