/*
 * Lets a function that throws checked exceptions be used as a Function; asFunction rethrows
 * anything call throws as a RuntimeException with it as the cause.
 */
package t3.maintenance;

import java.util.function.Function;

@FunctionalInterface
public interface CheckedFunction<S, T> {
    T call(
            S data) throws Exception;

    static <S, T> Function<S, T> asFunction(CheckedFunction<S, T> function) {
        return s -> {
            try {
                return function.call(s);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}
