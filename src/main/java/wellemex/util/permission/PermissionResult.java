/*
 * Read-only view of the permission map a PermissionHelper filled, built from that map itself.
 */
package wellemex.util.permission;

import java.util.Map;

/**
 * Whether each requested permission is granted.
 */
public class PermissionResult {

    private final Map<String, Boolean> granted;

    PermissionResult(Map<String, Boolean> granted) {
        this.granted = granted;
    }

    public boolean isPass(String permission) {
        // A permission that was not requested gives false.
        return Boolean.TRUE.equals(granted.get(permission));
    }

    public boolean isAllPass() {
        // An empty map counts as all granted.
        return !granted.containsValue(false);
    }

    @Override
    public String toString() {
        return "PermissionResult" + granted;
    }
}
