// Stand-in for the HTML5+ host runtime, which no registry serves: a plug-in, found by its feature name in assets/data/dcloud_properties.xml.
package io.dcloud.common.DHInterface;

public interface IFeature {
    String execute(IWebview pWebview, String action, String[] params);

    void init(AbsMgr absMgr, String featureName);

    void dispose(String appId);
}
