// Stand-in for the platform's JobSession: a running job; the report only holds it.
package kd.bos.algox;

public class JobSession {
}
