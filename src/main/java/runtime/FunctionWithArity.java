/*
 * Declares only a parameter count, which LambdaRenderer reads to print a parameter list.
 */
package runtime;

/**
 * A function object that reports how many parameters it takes.
 */
public interface FunctionWithArity<R> {

    int getArity();
}
