// Stand-in for the outside framework's ExceptionHelper, which can't be had: only what this project calls.
package org.dalnovan.common.exception;

public class ExceptionHelper {

    /**
     * Returns the exception itself when it is unchecked, else a RuntimeException that wraps it.
     */
    public static RuntimeException refineException(Throwable e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

}
