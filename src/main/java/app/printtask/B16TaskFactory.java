/*
 * Gives shared access to one lazily created B16TaskFactory using double-checked locking; its
 * behaviour all comes from SharedPrinter.
 */
package app.printtask;

import app.rfid.printer.SharedPrinter;

public class B16TaskFactory extends SharedPrinter {

    public static volatile B16TaskFactory instance;

    public static B16TaskFactory getInstance(){
        if (instance == null){
            synchronized(B16TaskFactory.class){
                if (instance == null){
                    instance = new B16TaskFactory();
                }
            }

        }
        return instance;
    }

}
