// Stand-in for the HTML5+ host runtime, which no registry serves: the app whose pages run in one activity.
package io.dcloud.common.DHInterface;

public interface IApp {
    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);
}
