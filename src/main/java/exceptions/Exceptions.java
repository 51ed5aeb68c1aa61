/*
 * Holds a single static check for catch blocks.
 */
package exceptions;

/**
 * Helpers for the catch blocks of the operators.
 */
public final class Exceptions {

    private Exceptions() {
    }

    /**
     * Rethrows errors that no operator should swallow (out of memory, stack overflow, broken class
     * linkage); returns for everything else.
     */
    public static void b(Throwable t) {
        // VirtualMachineError covers OutOfMemoryError and StackOverflowError; the casts rethrow
        // them as they are, unchecked and unwrapped.
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        }
        if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
