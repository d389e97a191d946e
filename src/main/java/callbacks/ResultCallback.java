/*
 * A single-method sink for one result, as ReplyTask delivers it.
 */
package callbacks;

public interface ResultCallback<T> {
    void accept(T result);
}
