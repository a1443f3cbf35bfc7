package xer.supplier.testplugin.http;

/**
 * The outcome of a request: success is false when it was refused or the server could not be reached.
 */
public class FyHttpStatus<T> {
    public boolean success;
    public T obj;
}
