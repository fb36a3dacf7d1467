/*
 * Holds the channel label and the driver type as string constants.
 */
package app.config;

/**
 * 这里定义了app的一些信息内容
 */
public interface AppConstants {

    String CHANNEL = "partner";

    String DRIVER_TYPE = "null";

}
