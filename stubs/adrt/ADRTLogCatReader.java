// Stand-in for an IDE's debugging hook that ten screens call first; it is not served anywhere,
// and here it does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
	public static void onContext(Context context, String ideName) {
	}
}
