// Stand-in for the HTML5+ host runtime, which no registry serves: the frame that holds a page.
package io.dcloud.common.DHInterface;

public interface IFrameView {
    IApp obtainApp();
}
