package cn.zenmerel.uartlib.exception;

/**
 * Stand-in for the WCH uart library's NoPermissionException: the app has no USB permission for
 * the device.
 */
public class NoPermissionException extends UartLibException {
    public NoPermissionException(String message) {
        super(message);
    }
}
