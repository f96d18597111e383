// STAND-IN DATA: a small made-up data set for the stand-in server (StandIn.kt), not real OSM or parking data.
package com.dorvalio.stubs

/** A road as Overpass and Nominatim know it: OSM tags plus a few points (lat, lng) along it. */
class RoadData(
    val osmId: Long,
    val name: String?,
    val highway: String,
    val maxspeed: String?,
    val ref: String?,
    val city: String,
    val points: List<Pair<Double, Double>>
)

class CityData(val name: String, val lat: Double, val lng: Double)

/** Parking shapes as the app reads them (ParkingCityDto, ParkingZoneDto, ParkingTicketDto). */
class TicketData(val label: String, val price: Double, val smsNumber: String, val smsTemplate: String = "{PLATE}",
                 val minMinutes: Int = 60, val maxHours: Int? = null, val isDaily: Boolean = false)
class ZoneData(val zoneId: String, val name: String, val color: String, val confirmed: Boolean = true,
               val note: String? = null, val tickets: List<TicketData>)
class ParkingCityData(val _id: String, val name: String, val lat: Double, val lng: Double,
                      val active: Boolean = true, val zones: List<ZoneData>)

object StandInData {
    const val COUNTRY = "Bosna i Hercegovina"

    val cities = listOf(
        CityData("Sarajevo", 43.8563, 18.4131),
        CityData("Mostar", 43.3438, 17.8078),
        CityData("Banja Luka", 44.7722, 17.1910),
    )

    val roads = listOf(
        RoadData(1001, "Zmaja od Bosne", "primary", "60", null, "Sarajevo",
            listOf(43.8563 to 18.4093, 43.8547 to 18.3980, 43.8519 to 18.3860, 43.8490 to 18.3720, 43.8461 to 18.3560)),
        RoadData(1002, "Obala Kulina bana", "secondary", "50", null, "Sarajevo",
            listOf(43.8578 to 18.4140, 43.8583 to 18.4230, 43.8590 to 18.4310)),
        RoadData(1003, "Maršala Tita", "tertiary", "40", null, "Sarajevo",
            listOf(43.8587 to 18.4130, 43.8595 to 18.4200, 43.8600 to 18.4260)),
        RoadData(1004, "Ferhadija", "pedestrian", null, null, "Sarajevo",
            listOf(43.8591 to 18.4245, 43.8594 to 18.4290)),
        RoadData(1005, "Autocesta A1", "motorway", "130", "A1", "Sarajevo",
            listOf(43.8300 to 18.2900, 43.8600 to 18.2750, 43.9000 to 18.2650, 43.9500 to 18.2300)),
        RoadData(1006, "Bulevar Meše Selimovića", "trunk", null, "M18", "Sarajevo",
            listOf(43.8500 to 18.3700, 43.8470 to 18.3500, 43.8440 to 18.3300)),
        RoadData(2001, "Bulevar narodne revolucije", "primary", "50", null, "Mostar",
            listOf(43.3380 to 17.8090, 43.3440 to 17.8060, 43.3500 to 17.8030)),
        RoadData(3001, "Kralja Petra I Karađorđevića", "secondary", "50", null, "Banja Luka",
            listOf(44.7700 to 17.1890, 44.7750 to 17.1920, 44.7800 to 17.1950)),
    )

    private val hourly = { number: String, price: Double ->
        listOf(TicketData("1 sat", price, number, minMinutes = 60, maxHours = 1),
               TicketData("Dnevna karta", price * 8, number, "{PLATE} D", minMinutes = 60, isDaily = true))
    }

    val parking = listOf(
        ParkingCityData("sarajevo", "Sarajevo", 43.8563, 18.4131, zones = listOf(
            ZoneData("SA0", "Nulta zona", "#D32F2F", tickets = hourly("000000", 2.0)),
            ZoneData("SA1", "Prva zona", "#1976D2", tickets = hourly("000001", 1.5)),
        )),
        ParkingCityData("mostar", "Mostar", 43.3438, 17.8078, zones = listOf(
            ZoneData("MO1", "Zona I", "#F57C00", tickets = hourly("000002", 1.0)),
            ZoneData("MO2", "Zona II", "#388E3C", confirmed = false, note = "Cijene nisu potvrđene", tickets = hourly("000003", 0.5)),
        )),
        ParkingCityData("banja-luka", "Banja Luka", 44.7722, 17.1910, active = false, zones = emptyList()),
    )
}
