/*
 * Stand-in for the GDT ad service, written for this project: it has no ad to give; the size asked
 * for an ad.
 */
package com.qq.e.ads.nativ;

public class ADSize {

    public ADSize(int width, int height) {
    }
}
