package com.dorvalio.ui.screens

import android.location.Location

// Fills the "from" field with the address of the location, or its coordinates if none is found.
internal suspend fun RouteRadarLocationFill(
    loc: Location,
    onFromLoadingChange: (Boolean) -> Unit, onFromTextChange: (String) -> Unit,
) {
    onFromLoadingChange(true)
    // Without an address, shows coordinates to five decimals, e.g. 48.1371079 becomes "48.13711",
    // using the default locale's separator.
    val name = reverseGeocode(loc.latitude, loc.longitude)
        ?: "${"%.5f".format(loc.latitude)}, ${"%.5f".format(loc.longitude)}"
    onFromTextChange(name)
    onFromLoadingChange(false)
}
