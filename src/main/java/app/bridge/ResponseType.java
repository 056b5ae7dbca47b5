/*
 * The reply kind a caller passes to EncryptedBroadcaster.sendRequest.
 */
package app.bridge;

public enum ResponseType {
    JSON_OBJECT
}
