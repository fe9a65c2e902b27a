/*
 * Exercises the command-line front end from the outside. Each test passes an argument list to
 * CommandLine.parseCommandLine and then either runs the parsed command and captures what it
 * prints, or reads back the error message for a rejected list. The assertions compare exact
 * wording, so any change to the help, version, recipe or rewrite messages breaks them.
 */
package com.dravivo.jmt

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

import java.io.ByteArrayOutputStream

class CommandLineTest {

  /**
   * Redirects scala.Console to a buffer only while execute runs; toOption.get throws if parsing
   * returned an error, which fails the test.
   */
  private def run(args: String*): String =
    val out = ByteArrayOutputStream()
    scala.Console.withOut(out)(CommandLine.parseCommandLine(args.toList).toOption.get.execute())
    out.toString

  /**
   * Counterpart of run: left.toOption.get throws when parsing succeeds, so use it only for
   * argument lists that must be rejected.
   */
  private def error(args: String*): String =
    CommandLine.parseCommandLine(args.toList).left.toOption.get

  @Test def helpIsShownForNoArgumentsOrALoneHelpFlag(): Unit =
    val help = run()
    assertTrue(help.startsWith("Dravivo Java Migration Tool"))
    assertTrue(help.contains("jmt rewrite src/main/java -t 11.2.0"))
    assertEquals(help, run("--help"))
    assertEquals(help, run("-h"))
    // A help flag followed by more arguments is not treated as help; the whole line is reported as
    // an unknown command.
    assertTrue(error("--help", "extra").startsWith("Unknown command: --help extra\nRun 'jmt --help'"))

  @Test def versionPrintsTheBareVersion(): Unit =
    assertEquals("1.0.2", run("version").trim)
    assertEquals("1.0.2", run("--version").trim)

  @Test def recipesAreListedAsTextOrJson(): Unit =
    val text = run("recipes")
    assertTrue(text.startsWith("Available recipes:"))
    assertTrue(text.contains("Replace Core.retrieveXPathQuery with Core.createXPathQuery (available from: 9)"))
    val json = ujson.read(run("recipes", "-o", "json"))
    assertEquals(Seq("10.18", "9", "11.14"), json("recipes").arr.map(_("availableFrom").str).toSeq)
    // The short and long flags are interchangeable, and the format name matches regardless of
    // case.
    assertEquals(run("recipes", "-o", "json"), run("recipes", "--output", "JSON"))
    assertEquals("Unknown output format: xml (supported: text, json)", error("recipes", "-o", "xml"))

  @Test def rewriteArgumentsAreChecked(): Unit =
    assertEquals("Error: --to-version/-t option is required", error("rewrite", "A.java"))
    assertEquals(
      "Error: At least one file or directory or project root should be specified",
      error("rewrite", "-t", "10.18")
    )
    assertEquals("Unknown option: -x", error("rewrite", "A.java", "-t", "10.18", "-x"))
    // A trailing -t with no value is reported as an unknown option rather than as a missing value.
    assertEquals("Unknown option: -t", error("rewrite", "A.java", "-t"))
    assertEquals(
      "Error: Invalid version format: abc\nExpected format: X.Y or X.Y.Z (e.g., 10.18 or 9.0.0)",
      error("rewrite", "A.java", "-t", "abc")
    )
}
