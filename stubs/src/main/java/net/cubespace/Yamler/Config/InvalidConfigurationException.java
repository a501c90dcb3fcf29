// Stand-in for the Yamler config library (not served by any registry).
package net.cubespace.Yamler.Config;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
