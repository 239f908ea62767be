/* Stand-in for the QQ SDK (no registry serves it): the called members only. */
package com.tencent.tauth;

public class UiError {
}
