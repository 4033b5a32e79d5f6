// Stand-in for Firebase Remote Config, which is not served here: nothing is fetched, so a key holds
// only the default set for it.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()

    /**
     * Returns nothing, whereas the real method returns a Task.
     */
    fun setDefaultsAsync(map: Map<String, Any>) {
        map.forEach { (key, value) -> defaults[key] = value.toString() }
    }

    fun getString(key: String) = defaults[key] ?: ""

    companion object {
        private val shared = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = shared
    }
}
