/*
 * Pairs two a values as public, mutable left and right fields, with no checks.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.cropping;

import com.edmodo.cropper.cropwindow.edge.a;

public class EdgePair {
    public a left;

    public a right;

    public EdgePair(a left,a right) {
        this.left=left;
        this.right=right;
    }

}
