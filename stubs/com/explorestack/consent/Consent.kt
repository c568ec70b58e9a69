// Stand-in for the ads consent SDK's consent answer (not served).
package com.explorestack.consent

class Consent(val status: Status) {

    enum class Status { UNKNOWN, PERSONALIZED, NON_PERSONALIZED }
}
