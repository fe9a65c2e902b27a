/*
 * Parses a Java source string into a JDT syntax tree whose bindings are resolved against the
 * project's classpath and source paths. Each recipe then records edits into one shared ASTRewrite,
 * and those edits are rendered back to source. Recipe.execute drives the flow: parse, run the
 * recipes in order, then call applyEdits only when some recipe reports a match.
 */
package com.dravivo.jmt.recipes

import org.eclipse.jdt.core
import org.eclipse.jdt.core.JavaCore
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite
import org.eclipse.jface.text.Document

trait Recipe {
  val availableFrom: StudioProVersion
  val name: String

  /** @return the number of matched elements. 0 = no match, >0 = match (and transform) */
  def execute(compilationUnit: core.dom.CompilationUnit, rewriter: ASTRewrite): Int
}

object Recipe {
  def execute(
      context: ProjectContext,
      unitName: String,
      source: String,
      javaVersion: Int,
      parseLeniently: Boolean,
      recipes: Seq[Recipe]
  ): (Option[String], Seq[Int]) = {
    val parsedInput = parse(context, unitName, source, javaVersion, parseLeniently)

    val rewriter     = ASTRewrite.create(parsedInput.getAST())
    // The recipes share one rewriter, so their edits accumulate and are applied together in a
    // single pass.
    val changeCounts = recipes.map(_.execute(parsedInput, rewriter))

    // If every count is zero, or there are no recipes, the source is left untouched and None is
    // returned; the counts come back in recipe order either way.
    val result = Option.when(changeCounts.exists(_ > 0))(applyEdits(source, rewriter))
    (result, changeCounts)
  }

  def parse(
      context: ProjectContext,
      unitName: String,
      source: String,
      javaVersion: Int,
      parseLeniently: Boolean
  ): core.dom.CompilationUnit = {
    val parser = core.dom.ASTParser.newParser(core.dom.AST.getJLSLatest)
    parser.setSource(source.toCharArray)
    parser.setKind(core.dom.ASTParser.K_COMPILATION_UNIT)
    parser.setResolveBindings(true)
    parser.setBindingsRecovery(true)
    parser.setStatementsRecovery(parseLeniently)
    val classpathEntries  = context.classpathEntries.map(_.toString).toArray
    val sourcepathEntries = context.sourcePaths.map(_.toString).toArray
    // The last argument also puts the running JVM's boot classpath on the resolution path.
    parser.setEnvironment(classpathEntries, sourcepathEntries, null, true)

    parser.setUnitName(unitName)

    val options = JavaCore.getOptions
    options.put(JavaCore.COMPILER_SOURCE, javaVersion.toString)
    options.put(JavaCore.COMPILER_COMPLIANCE, javaVersion.toString)
    parser.setCompilerOptions(options)

    parser.createAST(null).asInstanceOf[core.dom.CompilationUnit]
  }

  def applyEdits(source: String, rewriter: ASTRewrite): String = {
    val document = new Document(source)
    val edits    = rewriter.rewriteAST(document, null)
    edits.apply(document)
    document.get
  }
}
