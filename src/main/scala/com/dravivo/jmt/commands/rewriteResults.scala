/*
 * Models the outcome of a rewrite run and prints it to a Console, either as plain text or as a
 * JSON string rendered with ujson. Each result implements RewriteResult.print, which branches on
 * OutputFormat. The simpler results format themselves through two string methods. FilesProcessed
 * works out its counters once, when it is built. It ties each change count back to a recipe by its
 * position in the list.
 */
package com.dravivo.jmt.commands

import com.dravivo.jmt.recipes.{Recipe, StudioProVersion}

import java.nio.file.Path

sealed trait BasicRewriteResult extends RewriteResult {
  def formatAsText: String

  def formatAsJson: String

  def print(outputFormat: OutputFormat)(using console: Console): Unit =
    outputFormat match
      case OutputFormat.Text => console.println(formatAsText)
      case OutputFormat.Json => console.println(formatAsJson)
}

/**
 * Its JSON reports success with every counter at zero, keeping FilesProcessed's top-level counter
 * fields but leaving out the files and warnings arrays.
 */
case class NoRecipeMatched(targetStudioProVersion: StudioProVersion) extends BasicRewriteResult {
  override def formatAsJson: String = ujson
    .Obj("status" -> "success", "filesProcessed" -> 0, "filesChanged" -> 0, "totalChanges" -> 0)
    .render()

  override def formatAsText: String = s"No applicable recipes for version ${targetStudioProVersion}"
}

/**
 * changeCounts is positional: entry i counts the changes made by the i-th recipe in the enclosing
 * FilesProcessed, so it must follow that order.
 */
case class FileResult(file: Path, changeCounts: Seq[Int], error: Option[String] = None)

case class FilesProcessed(
    targetStudioProVersion: StudioProVersion,
    dryRun: Boolean,
    results: Seq[FileResult],
    recipes: Seq[Recipe],
    warnings: Seq[String]
) extends RewriteResult {
  private val filesProcessed: Int = results.length
  /**
   * A file counts as changed when any recipe made at least one change; a file with only an error
   * and zero counts does not.
   */
  private val filesChanged: Int = results.count(_.changeCounts.exists(_ > 0))
  /**
   * For example, counts Seq(2, 0) and Seq(1) give a total of 3.
   */
  private val totalChanges: Int = results.flatMap(_.changeCounts).sum
  private val errors: Seq[String] = results.flatMap(_.error)

  override def print(outputFormat: OutputFormat)(using console: Console): Unit =
    outputFormat match
      case OutputFormat.Json => printAsJson(console)
      case OutputFormat.Text => printAsText(console)

  private def printAsJson(console: Console): Unit = {
    import ujson.*
    val filesJson = results.map: r =>
      val changesJson = r.changeCounts.zipWithIndex.flatMap: (count, idx) =>
        // Zero counts are dropped, so an unchanged file gets an empty changes array.
        Option.when(count > 0)(Obj("recipe" -> recipes(idx).name, "count" -> count))
      val fileObj = Obj("file" -> r.file.toString, "changes" -> changesJson)
      // The error key is added only for files that have an error.
      r.error.foreach(e => fileObj("error") = e)
      fileObj
    val obj = Obj(
      "status" -> "success",
      "dryRun" -> dryRun,
      "filesProcessed" -> filesProcessed,
      "filesChanged" -> filesChanged,
      "totalChanges" -> totalChanges,
      "files" -> filesJson,
      "warnings" -> warnings
    )
    console.println(obj.render())
  }

  private def printAsText(console: Console): Unit = {
    val mode = if (dryRun) "DRY RUN" else "REWRITE"
    console.println(s"[$mode] Target version: $targetStudioProVersion")
    console.println("Applied recipes:")
    recipes.foreach(r => console.println(s"  - ${r.name} (min version: ${r.availableFrom})"))
    console.println()

    if (results.nonEmpty) {
      results.foreach: r =>
        // Changes take precedence, so a file with nonzero counts and an error prints as changed,
        // and its error appears only in the final list.
        if (r.changeCounts.exists(_ > 0)) {
          val changeDetails = r.changeCounts.zipWithIndex
            .filter(_._1 > 0)
            .map((count, idx) => s"${recipes(idx).name}: $count")
            .mkString(", ")
          console.println(s"${if (dryRun) "Would change" else "Changed"}: ${r.file}")
          console.println(s"  $changeDetails")
        } else if (r.error.isDefined)
          console.println(s"Error processing ${r.file}: ${r.error.get}")
        else console.println(s"Not changed: ${r.file}")

      console.println()
    }

    console.println(s"Files processed: $filesProcessed")
    console.println(s"Files ${if (dryRun) "would be " else ""}changed: $filesChanged")
    console.println(s"Total changes: $totalChanges")

    // Warnings print under the same heading as errors, after them.
    if errors.nonEmpty || warnings.nonEmpty then
      console.println()
      console.println("Errors encountered:")
      errors.foreach(e => console.println(s"  - $e"))
      warnings.foreach(e => console.println(s"  - $e"))
  }
}

sealed trait RewriteResult {
  def print(outputFormat: OutputFormat)(using console: Console): Unit
}
