// Stand-in for the platform's LogFactory: writes through java.util.logging under the class's name.
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {
	public static Log getLog(Class<?> cls) {
		Logger logger = Logger.getLogger(cls.getName());
		return logger::info;
	}
}
