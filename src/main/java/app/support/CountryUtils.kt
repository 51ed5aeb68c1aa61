/*
 * Builds Country entries from a fixed ISO-to-dial-code table. Each is named through Locale in the
 * device's language and sorted by that name. Searching filters that list, and dial-code lookup
 * reads the table directly. Canada and the US share +1, and an unknown code gives "".
 */
package app.support

import com.zoho.livechat.android.models.Country
import java.util.Locale

/** The countries a phone card offers, with their dial codes. */
object CountryUtils {

    /** ISO code -> international dial code. */
    private val DIAL_CODES = linkedMapOf(
        "AR" to "+54", "AT" to "+43", "AU" to "+61", "BD" to "+880", "BE" to "+32", "BR" to "+55", "CA" to "+1",
        "CH" to "+41", "CL" to "+56", "CN" to "+86", "CO" to "+57", "CZ" to "+420", "DE" to "+49", "DK" to "+45",
        "EG" to "+20", "ES" to "+34", "FI" to "+358", "FR" to "+33", "GB" to "+44", "GR" to "+30", "HK" to "+852",
        "HU" to "+36", "ID" to "+62", "IE" to "+353", "IL" to "+972", "IN" to "+91", "IT" to "+39", "JP" to "+81",
        "KE" to "+254", "KR" to "+82", "MX" to "+52", "MY" to "+60", "NG" to "+234", "NL" to "+31", "NO" to "+47",
        "NZ" to "+64", "PH" to "+63", "PK" to "+92", "PL" to "+48", "PT" to "+351", "RO" to "+40", "SA" to "+966",
        "SE" to "+46", "SG" to "+65", "TH" to "+66", "TR" to "+90", "UA" to "+380", "AE" to "+971", "US" to "+1",
        "VN" to "+84", "ZA" to "+27",
    )

    /** Every country, by name in the device's language. */
    @JvmStatic
    fun getCountries(): ArrayList<Country> =
        DIAL_CODES.map { (code, dial) -> Country(code, Locale("", code).displayCountry, dial) }
            .sortedBy { it.name }
            .toCollection(ArrayList())

    /** The countries whose name, code or dial code holds [query], ignoring case. */
    @JvmStatic
    fun searchCountries(query: String): ArrayList<Country> =
        getCountries().filter {
            // Names match by substring ignoring case, codes only whole ignoring case, and dial
            // codes by plain substring. For example, "de" matches Germany by code and Bangladesh
            // by name. "+1" matches Canada and the US, and an empty query matches every country.
            it.name.contains(query, ignoreCase = true) || it.code.equals(query, ignoreCase = true) || it.dialCode.contains(query)
        }.toCollection(ArrayList())

    /** The dial code of the country with ISO code [countryCode] (any case); "" when unknown. */
    @JvmStatic
    fun getDialCode(countryCode: String?): String = countryCode?.uppercase(Locale.ROOT)?.let { DIAL_CODES[it] } ?: ""
}
