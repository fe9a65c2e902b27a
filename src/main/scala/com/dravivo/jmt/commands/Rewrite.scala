/*
 * Runs a set of source-rewriting recipes over Java files and reports what happened to each file.
 * Only recipes available at or before the target version are kept. Files come from the given
 * paths, or from the project's javasource folder when no paths are given. A source path and a jar
 * class path are built from the project and installation folders, then the recipes run on each
 * file. Changes are written back unless dryRun is set, and missing paths or directories without
 * Java files become warnings.
 */
package com.dravivo.jmt.commands

import com.dravivo.jmt.recipes.{ProjectContext, Recipe, StudioProVersion}

import java.nio.file.{Files, Path}
import scala.jdk.CollectionConverters.*
import scala.util.Using

case class Rewrite(
    sources: Seq[Path],
    targetStudioProVersion: StudioProVersion,
    dryRun: Boolean,
    output: OutputFormat,
    projectRoot: Option[Path],
    studioProPath: Option[Path],
    recipes: Seq[Recipe]
)(using console: Console)
    extends Command:

  override def execute(): Unit =
    // A recipe is kept when its availableFrom compares equal to or earlier than the target
    // version.
    val applicableRecipes = recipes.filter(r => r.availableFrom.compareTo(targetStudioProVersion) <= 0)

    val result =
      if applicableRecipes.isEmpty then NoRecipeMatched(targetStudioProVersion)
      else executeWithRecipes(applicableRecipes)

    result.print(output)

  private def executeWithRecipes(recipes: Seq[Recipe]): RewriteResult =
    val projectSourcesOrOthers: Seq[Path] =
      // With no sources and no projectRoot this is empty, so nothing is processed and no warnings
      // are produced.
      if sources.isEmpty then projectRoot.map(_.resolve("javasource")).toSeq
      else sources

    val (existingSources, missingSources) = projectSourcesOrOthers.partition(Files.exists(_))
    val (directories, files) = existingSources.partition(Files.isDirectory(_))

    // Keyed by directory, so a directory given twice collapses to one entry; plain files listed
    // twice are processed twice.
    val filesInDirectories = directories.map(d => d -> Rewrite.javaFilesUnder(d)).toMap
    val allFiles = files ++ filesInDirectories.values.flatten

    val projectContext = ProjectContext(determineSourcePath, determineClassPath)

    val results = allFiles.map(processFile(_, projectContext, recipes))
    val warnings =
      missingSources.map(path => s"File or directory does not exist: $path") ++
        filesInDirectories
          .filter { case (_, files) => files.isEmpty }
          .keys
          .map(path => s"No java source file found under: $path")

    FilesProcessed(targetStudioProVersion, dryRun, results, recipes, warnings)

  private def determineSourcePath: Seq[Path] =
    projectRoot match
      case Some(root) =>
        // Only directories outside the project root are appended after javasource.
        Seq(root.resolve("javasource")) ++
          sources
            .filter(Files.isDirectory(_))
            .filterNot(_.toAbsolutePath.startsWith(root.toAbsolutePath))
      case None =>
        sources.filter(Files.isDirectory(_))

  private def determineClassPath: Seq[Path] =
    // Jar paths are built by name alone, without checking that the files exist.
    val publicApiJars =
      studioProPath
        .map(_.resolve("runtime").resolve("bundles"))
        .map(bundlesDir => Rewrite.publicApiJarNames.map(bundlesDir.resolve))
        .getOrElse(Seq.empty)

    val vendorlibJars =
      projectRoot
        .map(_.resolve("vendorlib"))
        .map(Rewrite.jarsInDirectory)
        .getOrElse(Seq.empty)

    val userlibJars =
      projectRoot
        .map(_.resolve("userlib"))
        .map(Rewrite.jarsInDirectory)
        .getOrElse(Seq.empty)

    (publicApiJars ++ vendorlibJars) ++ userlibJars

  private def processFile(file: Path, context: ProjectContext, recipes: Seq[Recipe]): FileResult =
    try
      val source = Files.readString(file)
      val unitName = file.getFileName.toString
      val (result, changeCounts) = Recipe.execute(
        context,
        unitName,
        source,
        javaVersion = 21,
        parseLeniently = true,
        recipes
      )
      result match
        case Some(modifiedSource) =>
          // The FileResult is the same either way; dryRun only skips the write.
          if !dryRun then
            Files.writeString(file, modifiedSource)
          FileResult(file, changeCounts)
        case None =>
          FileResult(file, changeCounts)
    catch
      // Any failure in reading, rewriting or writing becomes an error result with no change
      // counts, and the remaining files still run.
      case e: Exception =>
        FileResult(file, Seq.empty, Some(e.getMessage))

object Rewrite:
  private val publicApiJarNames = Seq(
    "com.dravivo.json.jar",
    "com.dravivo.logging-api.jar",
    "com.dravivo.public-api.jar",
    "org.eclipse.jetty.toolchain.jetty-servlet-api.jar",
    "org.eclipse.jetty.toolchain.jetty-javax-websocket-api.jar"
  )

  private def javaFilesUnder(rootPath: Path): Seq[Path] =
    // toSeq is strict here, so the list is complete before Using closes the walk stream.
    Using.resource(Files.walk(rootPath)) { s =>
      s.iterator().asScala
        .filter(p => Files.isRegularFile(p) && p.toString.endsWith(".java"))
        .toSeq
    }

  private def jarsInDirectory(dir: Path): Seq[Path] =
    // listFiles returns null for a missing or non-directory path, which Option turns into an empty
    // sequence.
    Option(dir.toFile.listFiles()).map(_.filter(_.toString.endsWith(".jar")).map(_.toPath).toSeq).getOrElse(Seq.empty)
