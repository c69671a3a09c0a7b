package device;

/**
 * A device that can be picked as the cast target, wrapping the library's device of type T.
 */
public interface IDevice<T> {
    T getDevice();
}
