/*
 * Prints a fixed usage screen to standard output, headed by the build name from BuildInfo, as a
 * Command that takes no input and keeps no state.
 */
package com.dravivo.jmt.commands

import com.dravivo.jmt.BuildInfo

/**
 * As a case object it is a single shared value, so every call to execute prints the same text.
 */
case object ShowHelp extends Command:
  /**
   * The literal ends in a newline and println adds one more, so the output ends with an empty line
   * after the last example.
   */
  override def execute(): Unit =
    // stripMargin removes each line's indentation through the bar, so the spacing after the bar is
    // printed as is and keeps the option columns aligned.
    println(s"""${BuildInfo.name}
        |
        |USAGE:
        |    jmt <COMMAND> [OPTIONS]
        |
        |COMMANDS:
        |    version              Show version information
        |    recipes              List available migration recipes
        |    rewrite <PATHs>      Rewrite Java files to target Studio Pro version
        |                         PATH can be a file or a directory
        |
        |OPTIONS (recipes):
        |    -o, --output <FORMAT>    Output format: json|text (default: text)
        |
        |OPTIONS (rewrite):
        |    -t, --to-version <VERSION>    Target Studio Pro version (required)
        |    -n, --dry-run                 Preview changes without writing files
        |    -o, --output <FORMAT>         Output format: json|text (default: text)
        |    -p, --project-root <PATH>     Root of Dravivo project
        |    -s, --studio-pro <PATH>       Studio Pro installation path
        |    -h, --help                    Show this help message
        |
        |EXAMPLES:
        |    jmt version
        |    jmt recipes -o json
        |    jmt rewrite src/main/java -t 11.2.0
        |    jmt rewrite MyAction.java -t 11.2.0 -n
        |    jmt rewrite . -t 11.2.0 -s /opt/dravivo/11.2.0 -o json
        |""".stripMargin)
