/** The application is created by AppHost, after it has put the Wi-Fi device stand-in in place. */
@LazyApplication(LazyApplication.LazyLoad.ON)
package com.samsung.wifitransfer;

import org.robolectric.annotation.experimental.LazyApplication;
