/*
 * Enriches ad data of type CONTENT by unwrapping the CDATA section in "ge_vast_content" and
 * storing the formatted text back. The result is then passed through ContentDataFilter. Extraction
 * leaves the input unchanged when there is no "</tns:Ad>" or no CDATA start.
 */
package p.haeg.ad

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class VastContentEnricher(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) :
    AdDataEnricher(coroutineDispatcher), DataEnricher {

    override fun enrich(params: EnrichParams, dataEnricherCallback: EnrichCallback) {
        enrichWith(
            params, dataEnricherCallback,
            EnrichType.CONTENT to {
                // JSONObject.put changes the object in place, so the filter sees the extracted
                // content even though the return value is ignored.
                extractVastContent(params.getAdData())
                ContentDataFilter.filter(params.getAdData())
            }
        )
    }

    private fun extractVastContent(input: JSONObject?): JSONObject? {
        if (input != null) {
            val vastContent = input.optString("ge_vast_content", "")

            if (!vastContent.contains("</tns:Ad>")) {
                return input
            }

            val cdataStart = vastContent.indexOf("<![CDATA[")
            if (cdataStart < 0) {
                return input
            }

            // For "x<![CDATA[abc]]>", cdataStart is 1, so the substring runs from 10 up to
            // cdataEnd 13 and gives "abc".
            val cdataEnd = vastContent.indexOf("]]>")
            // 9 is the length of the "<![CDATA[" marker
            val extractedData = ClassChecker.safeSubstring(vastContent, cdataStart + 9, cdataEnd)

            return input.put("ge_vast_content", TextFormatter.format(extractedData))
        }
        return null
    }
}
