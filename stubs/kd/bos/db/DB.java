// Stand-in for the platform's DB: unique ids.
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

public class DB {
	private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis());

	public static long genGlobalLongId() {
		return LAST_ID.incrementAndGet();
	}
}
