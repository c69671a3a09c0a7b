package event;

/**
 * Posted when the user picks a device; UpnpController holds the pick.
 */
public class DeviceSelectedEvent {
}
