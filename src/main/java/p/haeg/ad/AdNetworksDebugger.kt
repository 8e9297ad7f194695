package p.haeg.ad

import com.mibefen.sdk.engine.AdSdk
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Debug helper that prints a table of all integrated ad SDKs.
 *
 * The header shows the SDK version, the config values, the block-all debug flag and the API key;
 * each row shows the network name, the core SDK version, the supported SDK versions and the status.
 */
internal object AdNetworksDebugger {

    /**
     * Prints a formatted table of all integrated ad networks, sorted by SDK name.
     *
     * @param integratedAdnetworks map of integrated AdSdk -> AdSdkIntegration.
     */
    fun printDebugTable(integratedAdnetworks: ConcurrentHashMap<AdSdk, AdSdkIntegration>) {

        // Sorting by enum name before copying into a LinkedHashMap keeps the row order stable
        // between prints.
        val sortedMap = integratedAdnetworks.entries.sortedWith(AdSdkNameComparator())
            .associateBy({ it.key }, { it.value }).toMap(LinkedHashMap<AdSdk, AdSdkIntegration>())

        val stringBuilder = StringBuilder()

        // Append Title Section
        stringBuilder.append(
            " \n" +
                    "                  \n" +
                    "                         +--------------------------------------------------------------------+\n" +
                    "                         |##########                    MIBEFEN                    ##########|\n" +
                    "                         |##########             AD NETWORKS DEBUGGER               ##########|\n" +
                    "                         |##########             SDK Version - 2.27.0               ##########|\n" +
                    "                         |##########           Config - ${SdkConfig.getStorage().getString("config_js", "")}, ${SdkConfig.getStorage().read("config_ts")}           ##########|\n" +
                    "                         |##########       Is Debug With Block All - ${SdkSettings.instance.isDebugWithBlockAll()}          ##########|\n" +
                    "                         |########## API KEY - ${SessionData.instance.getApiKey()} ##########|\n" +
                    "                         +--------------------------------------------------------------------+\n" +
                    "     +--------------------------------------------------------------------------------------------------------+\n" +
                    "     |         NETWORKS        |   Core SDK Version  |      Supported SDK Versions    |        Status         |\n" +
                    "     ----------------------------------------------------------------------------------------------------------"
        )

        // Append Ad Networks Section
        for (sdkArtifact in sortedMap.entries) {
            // Each row opens with the left border; every cell then closes itself with "|".
            stringBuilder.append("\n     |")
            appendCell(AdSdkNameMapper.getDisplayName(sdkArtifact.key), 25, stringBuilder)
            appendCell(sdkArtifact.value.getCoreSdkVersion(), 21, stringBuilder)
            appendCell(sdkArtifact.value.getSupportedVersions(), 32, stringBuilder)
            appendCell(sdkArtifact.value.getStatus().toString(), 23, stringBuilder)
        }

        // Append Footer
        stringBuilder.append(
            "\n" +
                    "     +--------------------------------------------------------------------------------------------------------+\n" +
                    "  "
        )

        // The table is sent through the error logger, so it appears wherever errors are logged.
        ErrorLogger.log(stringBuilder.toString())
    }

    /**
     * Helper method to append a table cell with appropriate padding.
     * Centers the content within the specified cell width.
     */
    private fun appendCell(tableItem: String, tableItemLength: Int, stringBuilder: StringBuilder) {
        // Centering example: width 25 and a 10-char name give (25-10)/2-1 = 6, so 7 spaces before,
        // 6 after, one separator space and one extra for the odd remainder: 7+10+6+1+1 = 25.
        val spacesCount = ((tableItemLength - tableItem.length) / 2 - 1)
        appendSpaces(stringBuilder, spacesCount)
        stringBuilder.append(tableItem)
        // A negative count writes nothing, so text longer than the width simply widens the row
        // instead of failing.
        appendSpaces(stringBuilder, spacesCount - 1)
        stringBuilder.append(" ")
        // An odd leftover cannot be split evenly; the extra space goes on the right.
        if ((tableItemLength - tableItem.length) % 2 != 0) {
            stringBuilder.append(" ")
        }
        stringBuilder.append("|")
    }

    /**
     * Helper method to append count + 1 spaces for cell padding; appends nothing for a negative count.
     */
    private fun appendSpaces(stringBuilder: StringBuilder, count: Int) {
        if (count >= 0) {
            var index = 0
            // Loops count + 1 times, so a count of zero still writes one space.
            while (index != count + 1) {
                stringBuilder.append(" ")
                index++
            }
        }
    }
}
