/*
 * Declares an empty public class ShareIt with no members.
 */
package com.ixriro.qianming.network;

public class ShareIt {
}
