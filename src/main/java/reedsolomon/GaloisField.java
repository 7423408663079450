/*
 * Arithmetic in a binary finite field, built from exp and log tables generated by repeated
 * doubling and reduction by a primitive polynomial. Multiplication and inversion are table
 * lookups, and addition and subtraction are both XOR. The tables are built lazily on first use
 * behind a double-checked lock, so every table-reading method calls ensureInitialized first.
 * GaloisPoly and ReedSolomonEncoder use the static field256 (generator base 0) and field256Base1
 * (generator base 1) instances.
 */
package reedsolomon;

public final class GaloisField {

    public static GaloisField field64;
    public static final GaloisField field256;
    public static GaloisField field256Base1;
    /**
     * Volatile so that a thread seeing true also sees the tables written by initialize.
     */
    public volatile boolean initialized = false;
    public int[] expTable;
    public int[] logTable;
    public GaloisPoly zero;
    public final int generatorBase;
    public final int primitive;
    public final int size;

    public GaloisField(int primitive, int size, int generatorBase) {
    	this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;

        if (size <= 0) {
        	initialize();
        }
    }

    /**
     * Coefficients run from highest degree down, so degree 2 with coefficient c gives {c, 0, 0}. A
     * zero coefficient returns the shared zero polynomial.
     */
    public final GaloisPoly buildMonomial(int degree, int coefficient) {
        ensureInitialized();
        if (degree < 0) throw new IllegalArgumentException();
        if (coefficient == 0) return zero;
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GaloisPoly(this, coefficients);
    }

    public final int exp(int a) {
    	ensureInitialized();
        return expTable[a];
    }

    public final int getGeneratorBase() {
        return generatorBase;
    }

    public final GaloisPoly getZero() {
        ensureInitialized();
        return zero;
    }

    public final int log(int a) {
    	ensureInitialized();
        if (a == 0) {
            throw new IllegalArgumentException();
        }
        return logTable[a];
    }

    public final int multiply(int a, int b) {
    	ensureInitialized();
        if (a == 0 || b == 0) {
            return 0;
        }
        // Adds logarithms modulo size - 1. In GF(256), 2 * 4 gives exp[(1 + 2) % 255] = exp[3] =
        // 8.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    public static int addOrSubtract(int a, int b) {
        return a ^ b;
    }

    /**
     * The exponent size - 1 - log(a) adds to log(a) to give size - 1, which wraps to 0. So a *
     * inverse(a) = exp[0] = 1.
     */
    public final int inverse(int a) {
    	ensureInitialized();
        if (a == 0) {
            throw new ArithmeticException();
        }
        return expTable[size - logTable[a] - 1];
    }
    
    public final void initialize() {
    	expTable = new int[size];
    	logTable = new int[size];
    	
    	int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1; // x = x * 2; we're assuming the generator alpha is 2
            // On overflow, XOR with the primitive polynomial and mask to the field size. In GF(16)
            // with 0x13, 8 doubles to 16, then 16 ^ 19 = 3, so exp[4] = 3.
            if (x >= size) {
                x ^= primitive;
                x &= size-1;
            }
        }
        // Only the first size - 1 exp entries are distinct field elements, so only those fill the
        // log table.
        for (int i = 0; i < size-1; i++) {
            logTable[expTable[i]] = i;
        }
        // logTable[0] == 0 but this should never be used
        zero = new GaloisPoly(this, new int[]{0});
        new GaloisPoly(this, new int[]{1});
        
        initialized = true;
    }
    
    public final void ensureInitialized() {
    	if (initialized == false) {
    		synchronized (this) {
    			if (initialized == false) {
    				initialize();
    			}
    		}
    	}
    }

    @Override
    public final String toString() {
        return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
    }
    
    static {
        new GaloisField(0x1069, 4096, 1);
        new GaloisField(0x409, 1024, 1);
        field64 = new GaloisField(0x43, 64, 1);
        new GaloisField(0x13, 16, 1);

        // The two 256-element fields differ in primitive polynomial and in the generator base that
        // ReedSolomonEncoder adds to each root exponent.
        field256 = new GaloisField(0x011D, 256, 0);
        field256Base1 = new GaloisField(0x012D, 256, 1);
    }
}
