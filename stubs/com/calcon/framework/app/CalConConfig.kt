// Stand-in for the app framework's configuration (the framework library is not served).
package com.calcon.framework.app

object CalConConfig {
    const val privacyPolicyLink = "https://example.com/privacy"
    const val termsOfUseLink = "https://example.com/terms"
}
