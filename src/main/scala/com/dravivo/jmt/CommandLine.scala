/*
 * Turns the raw argument list into either a Command or an error message. parseCommandLine
 * dispatches on the first word and hands the remaining words to parseListRecipes or
 * parseRewriteCommand; both use parseOutputFormat for the format value. The rewrite parser folds
 * options into an immutable config recursively, then checks the required fields before it builds
 * the command.
 */
package com.dravivo.jmt

import com.dravivo.jmt.commands.{ListRecipes, Command, OutputFormat, Rewrite, ShowHelp, ShowVersion, StandardOutputConsole}
import com.dravivo.jmt.recipes.{Recipes, StudioProVersion}

import java.nio.file.Paths
import scala.util.{Failure, Success}

object CommandLine {

  def parseCommandLine(args: List[String]): Either[String, Command] = {
    args match {
      // Help is shown only for an empty list or a lone help flag; extra arguments after --help
      // fall through to the unknown-command case.
      case Nil | List("--help" | "-h") =>
        Right(ShowHelp)
      case List("--version" | "version") =>
        Right(ShowVersion)
      case "recipes" :: rest =>
        parseListRecipes(rest)
      case "rewrite" :: rest =>
        parseRewriteCommand(rest)
      case unknown =>
        Left(s"Unknown command: ${unknown.mkString(" ")}\nRun 'jmt --help' for usage information")
    }
  }

  private def parseListRecipes(args: List[String]): Either[String, ListRecipes] = {
    // Only the first two arguments are inspected and the rest are ignored, so an unrecognised
    // option silently yields text output.
    val formatStr = args match {
      case "-o" :: format :: _ => format
      case "--output" :: format :: _ => format
      case _ => "text"
    }

    parseOutputFormat(formatStr).map(ListRecipes(_))
  }

  private def parseRewriteCommand(args: List[String]): Either[String, Rewrite] = {
    case class RewriteConfig(
      sources: Seq[String] = Seq.empty,
      toVersion: Option[StudioProVersion] = None,
      dryRun: Boolean = false,
      output: OutputFormat = OutputFormat.Text,
      projectRoot: Option[String] = None,
      studioPro: Option[String] = None
    )

    // If the version fails to parse, the exception's message becomes the error text and parsing
    // stops there.
    def handleVersion(config: RewriteConfig, version: String, rest: List[String]): Either[String, RewriteConfig] = {
      StudioProVersion.tryParse(version) match {
        case Failure(exception) =>
          Left(exception.getMessage)
        case Success(value) =>
          parse(rest, config.copy(toVersion = Some(value)))
      }
    }

    // Arguments are consumed left to right, and parsing stops at the first Left. A flag that takes
    // a value needs a following element, so a trailing "-t" falls through and is reported as an
    // unknown option.
    def parse(remaining: List[String], config: RewriteConfig): Either[String, RewriteConfig] = {
      remaining match {
        case Nil =>
          Right(config)
        case ("-t" | "--to-version") :: version :: rest =>
          handleVersion(config, version, rest)
        case ("-n" | "--dry-run") :: rest =>
          parse(rest, config.copy(dryRun = true))
        case ("-o" | "--output") :: format :: rest =>
          parseOutputFormat(format).flatMap { fmt =>
            parse(rest, config.copy(output = fmt))
          }
        case ("-p" | "--project-root") :: path :: rest =>
          parse(rest, config.copy(projectRoot = Some(path)))
        case ("-s" | "--studio-pro") :: path :: rest =>
          parse(rest, config.copy(studioPro = Some(path)))
        // Any argument not starting with "-" is a source, and sources keep their order; a repeated
        // option overwrites its earlier value.
        case path :: rest if !path.startsWith("-") =>
          parse(rest, config.copy(sources = config.sources :+ path))
        case unknown :: _ =>
          Left(s"Unknown option: $unknown")
      }
    }

    parse(args, RewriteConfig()).flatMap { config =>
      // The version check comes first, so when both the version and the sources are missing, only
      // the version error is reported.
      if (config.toVersion.isEmpty) {
        Left("Error: --to-version/-t option is required")
      } else if (config.sources.isEmpty && config.projectRoot.isEmpty) {
        Left("Error: At least one file or directory or project root should be specified")
      } else {
        Right(
          Rewrite(
            config.sources.map(Paths.get(_)),
            config.toVersion.get,
            config.dryRun,
            config.output,
            config.projectRoot.map(Paths.get(_)),
            config.studioPro.map(Paths.get(_)),
            Recipes.all
          )(using StandardOutputConsole)
        )
      }
    }
  }

  /**
   * Matching ignores case, so "JSON" is accepted, but the error message echoes the original
   * spelling.
   */
  private def parseOutputFormat(format: String): Either[String, OutputFormat] = {
    format.toLowerCase match {
      case "text" => Right(OutputFormat.Text)
      case "json" => Right(OutputFormat.Json)
      case _ => Left(s"Unknown output format: $format (supported: text, json)")
    }
  }
}
