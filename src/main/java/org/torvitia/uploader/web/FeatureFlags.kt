/*
 * Immutable value holder for a Boolean, an Int and three nullable strings, with data-class
 * equality and copy.
 */
package org.torvitia.uploader.web

data class FeatureFlags(
  val allow_uploads: Boolean,
  val max_photo_bytes: Int,
  val privacy_text: String?,
  val home_text: String?,
  val learn_more: String?
)
