package com.dravivo.jmt

case object BuildInfo {

  /**
    * The name of the application.
    */
  val name: String = "Dravivo Java Migration Tool"

  /**
    * The version of the application.
    */
  val version: String = "1.0.2"

  /**
   * Must stay below name and version, or it would format nulls.
   */
  override val toString = "name: %s, version: %s".format(
    name, version
  )

}
