// Stand-in for the HTML5+ host runtime, which no registry serves: a plug-in's listener for the activity's system events.
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType {
        /** pArgs is Object[]{requestCode, permissions, grantResults}. */
        onRequestPermissionsResult
    }

    boolean onExecute(SysEventType eventType, Object pArgs);
}
