/* Stand-in for the QQ SDK, which no registry here serves: only the members the app calls. */
package com.tencent.tauth;

public class UiError {
}
