/*
 * The outcome of a Nammu request, called once per answered request and never for a cancelled one.
 */
package in.veltetix.amplifymusicpro.permissions;

/**
 * Told the outcome of a runtime permission request made through Nammu.askForPermission.
 */
public interface PermissionCallback {

    void permissionGranted();

    void permissionRefused();
}
