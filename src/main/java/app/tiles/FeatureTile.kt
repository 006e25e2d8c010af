/*
 * Plain holder for one tile's id, header text, value text and icon resource.
 */
package app.tiles

class FeatureTile(
    val featureId: Long,
    val tileHeader: String,
    val tileValue: String,
    val iconId: Int
)
