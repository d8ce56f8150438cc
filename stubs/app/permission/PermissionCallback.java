// Stand-in for the permission helper library's callback: the rationale dialog answers through it.
package app.permission;

public interface PermissionCallback {
    void proceed();

    void cancel();
}
