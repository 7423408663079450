/*
 * Lazily creates one shared BrabeToSingleton, a D11CompatPrintTask, with double-checked locking on
 * the volatile field.
 */
package brabeto;

import app.rfid.printer.D11CompatPrintTask;

public class BrabeToSingleton extends D11CompatPrintTask {
	public static volatile BrabeToSingleton instance;

	public static BrabeToSingleton getInstance() {
		if (instance == null) {
			synchronized (BrabeToSingleton.class) {
				if (instance == null) {
					instance = new BrabeToSingleton();
				}
			}
		}
		return instance;
	}
}
