/*
 * Stand-in for the ShareSDK one-key share panel: its look. Written for this project.
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
