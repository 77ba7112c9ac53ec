// Stand-in for the platform's TXHandle: passes through (see TX).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
	@Override
	public void close() {
	}
}
