// Stand-in for the HTML5+ host runtime, which no registry serves: the manager handed to IFeature.init.
package io.dcloud.common.DHInterface;

public abstract class AbsMgr {
}
