// Stand-in for ShareSDK's Platform: only a parameter type of PlatformActionListener here.
package cn.sharesdk.framework;

/**
 * Empty here, unlike ShareSDK's Platform, an abstract class with share and authorize methods.
 */
public class Platform {
}
