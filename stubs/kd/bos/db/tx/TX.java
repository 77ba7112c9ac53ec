// Stand-in for the platform's TX: the in-memory store has no transactions, so this passes through.
package kd.bos.db.tx;

public class TX {
	public static TXHandle requiresNew(String name) {
		return new TXHandle();
	}
}
