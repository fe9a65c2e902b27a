/*
 * Command that prints the build's version string to standard output.
 */
package com.dravivo.jmt.commands

import com.dravivo.jmt.BuildInfo

case object ShowVersion extends Command {
  override def execute(): Unit =
    println(BuildInfo.version)
}
