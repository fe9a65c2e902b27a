/*
 * Parses the arguments and runs the command, or prints the error and exits with status 1.
 */
package com.dravivo.jmt

object Main {

  def main(args: Array[String]): Unit =
    CommandLine.parseCommandLine(args.toList) match {
      case Right(command) =>
        command.execute()
      case Left(error) =>
        System.err.println(error)
        System.exit(1)
    }

}
