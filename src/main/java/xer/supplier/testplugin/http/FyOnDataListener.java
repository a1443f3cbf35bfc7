package xer.supplier.testplugin.http;

/**
 * Called on the main thread when a request has finished.
 */
public interface FyOnDataListener<T> {
    void callBack(FyHttpStatus<T> status);
}
