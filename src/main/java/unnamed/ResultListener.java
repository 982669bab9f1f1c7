/*
 * Deprecated callback that receives a ResultHolder carrying a result of type T.
 */
package unnamed;

@Deprecated
public interface ResultListener<T> {

    void onResult(ResultHolder<T> result);
}
