/*
 * Groups the schema, sdk, publisher and bl sections of the report.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Meta(
    val schema: Schema = Schema(),
    val sdk: Sdk,
    val publisher: Publisher,
    val bl: Bl
)
