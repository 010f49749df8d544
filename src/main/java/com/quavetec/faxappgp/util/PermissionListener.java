/*
 * Callback that receives true only when every requested permission ended up granted.
 */
package com.quavetec.faxappgp.util;

public interface PermissionListener {
    void onResult(boolean granted);
}
