// Stand-in for the game engine's native side of PayManager: records each call, in order, as the engine
// would hear it, e.g. "notifyPayOver(2,3,7)".
package com.cydatro.pay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(PayManager.class)
public class ShadowPayManager {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static void notifyPayOver(int result, int id, int type) {
		calls.add("notifyPayOver(" + result + "," + id + "," + type + ")");
	}

	@Implementation
	protected static String encodeNet(String order, String encode) {
		calls.add("encodeNet(" + order + "," + encode + ")");
		return Integer.toHexString((order + encode).hashCode());
	}
}
