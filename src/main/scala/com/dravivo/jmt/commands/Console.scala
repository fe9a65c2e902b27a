/*
 * Abstracts line printing; the no-argument println prints an empty string, and
 * StandardOutputConsole forwards to Predef.println.
 */
package com.dravivo.jmt.commands

trait Console:
  def println(x: Any): Unit
  def println(): Unit = println("")

object StandardOutputConsole extends Console:
  override def println(x: Any): Unit =
    scala.Predef.println(x)
